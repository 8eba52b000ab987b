package com.pspdfkit.framework;

/**
 * Signals that rendering of a page was cancelled.
 */
public final class PageRenderCancelledException extends Exception {
    public PageRenderCancelledException(PageRenderRequest request) {
        // Only the page index goes into the message.
        super("Rendering of page " + request.pageIndex + " was cancelled.");
    }
}
