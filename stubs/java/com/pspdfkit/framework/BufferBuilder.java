// Stand-in for the PDF SDK's internal BufferBuilder: serialises property maps for the engine.
package com.pspdfkit.framework;

import java.io.ByteArrayOutputStream;

public class BufferBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public BufferBuilder(byte version) { out.write(version); }

    public void write(byte[] bytes) { out.write(bytes, 0, bytes.length); }
    public void finish(int rootOffset) { }
    public byte[] toByteArray() { return out.toByteArray(); }
}
