// Stand-in for the PDF SDK's internal ByteArrayDataProvider: document data held in memory.
package com.pspdfkit.framework;

import com.pspdfkit.document.providers.DataProvider;

import java.util.Arrays;

public class ByteArrayDataProvider implements DataProvider {
    private final byte[] data;

    public ByteArrayDataProvider(byte[] data) { this.data = data; }
    public byte[] getData() { return data; }
    @Override public long getSize() { return data.length; }
    @Override public String getUid() { return Integer.toHexString(Arrays.hashCode(data)); }
    @Override public String getTitle() { return null; }
}
