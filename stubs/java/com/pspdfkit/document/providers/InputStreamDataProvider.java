// Stand-in for the PDF SDK's com.pspdfkit.document.providers.InputStreamDataProvider: a data provider reading from a stream the subclass opens.
package com.pspdfkit.document.providers;

import java.io.InputStream;

public abstract class InputStreamDataProvider implements DataProvider {
    protected abstract InputStream openInputStream() throws Exception;
}
