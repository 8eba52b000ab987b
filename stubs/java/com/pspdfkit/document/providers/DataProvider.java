// Stand-in for the PDF SDK's com.pspdfkit.document.providers.DataProvider: a source of a document's bytes.
package com.pspdfkit.document.providers;

public interface DataProvider {
    long getSize();
    String getUid();
    String getTitle();
}
