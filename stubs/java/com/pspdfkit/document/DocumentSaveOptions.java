// Stand-in for the PDF SDK's com.pspdfkit.document.DocumentSaveOptions.
package com.pspdfkit.document;

public class DocumentSaveOptions {
    private boolean applyRedactions;

    public void setApplyRedactions(boolean applyRedactions) { this.applyRedactions = applyRedactions; }
}
