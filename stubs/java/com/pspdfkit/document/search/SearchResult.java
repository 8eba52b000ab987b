// Stand-in for the PDF SDK's com.pspdfkit.document.search.SearchResult.
package com.pspdfkit.document.search;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocument;

public class SearchResult {
    public final int pageIndex;
    public final Range range;
    public final int length;

    private SearchResult(int pageIndex, Range range, int length) {
        this.pageIndex = pageIndex;
        this.range = range;
        this.length = length;
    }

    public static SearchResult create(PdfDocument document, int pageIndex, Range range, int length) {
        return new SearchResult(pageIndex, range, length);
    }
}
