/*
 * Fills accessibility events for one page with that page's text, read from the document while
 * holding the document's text lock.
 */
package com.pspdfkit.framework.views.page;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;

import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.locks.Lock;

public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final InternalPdfDocument textSource;
    private final int pageIndex;

    public PageAccessibilityDelegate(InternalPdfDocument textSource, int pageIndex) {
        this.textSource = textSource;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        PdfLog.d("PSPDFKit.Accessibility", "[POPULATE] %s", event.toString());
        Lock textLock = textSource.getTextLock();
        // The lock is only tried, never waited on, so while another thread holds it the event
        // carries no page text.
        if (!textLock.tryLock()) {
            return;
        }
        try {
            String pageContent = textSource.getPageText(pageIndex);
            // Null or empty text adds nothing to the event.
            if (!TextUtils.isEmpty(pageContent)) {
                event.getText().add(pageContent);
            }
        } finally {
            // Released in finally so a failing getPageText still frees the lock.
            textLock.unlock();
        }
    }
}
