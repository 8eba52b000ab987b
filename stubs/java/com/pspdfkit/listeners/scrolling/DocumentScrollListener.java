// Stand-in for the PDF SDK's com.pspdfkit.listeners.scrolling.DocumentScrollListener.
package com.pspdfkit.listeners.scrolling;

import com.pspdfkit.ui.PdfFragment;

public interface DocumentScrollListener {
    void onScrollStateChanged(PdfFragment fragment, ScrollState state);
    void onDocumentScrolled(PdfFragment fragment, int currX, int currY, int maxX, int maxY, int extendX, int extendY);
}
