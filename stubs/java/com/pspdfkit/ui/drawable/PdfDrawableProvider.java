// Stand-in for the PDF SDK's com.pspdfkit.ui.drawable.PdfDrawableProvider: supplies drawables painted over pages.
package com.pspdfkit.ui.drawable;

import android.content.Context;

import com.pspdfkit.document.PdfDocument;

import java.util.List;
import java.util.Set;

public abstract class PdfDrawableProvider {
    public static final Set<Integer> NO_FILTERED_PAGES = null;

    public abstract List<? extends PdfDrawable> getDrawablesForPage(Context context, PdfDocument document, int pageIndex);

    /** Pages this provider draws on; NO_FILTERED_PAGES means every page. */
    public Set<Integer> getFilteredPages() { return NO_FILTERED_PAGES; }
}
