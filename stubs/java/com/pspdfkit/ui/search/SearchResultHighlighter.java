// Stand-in for the PDF SDK's com.pspdfkit.ui.search.SearchResultHighlighter: draws search results over pages; keeps the results, drawing needs the renderer.
package com.pspdfkit.ui.search;

import android.content.Context;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHighlighter extends PdfDrawableProvider {
    private final List<SearchResult> searchResults = new ArrayList<>();
    private int searchResultPadding;

    public SearchResultHighlighter(Context context) { }

    public void setSearchResults(List<SearchResult> results) {
        searchResults.clear();
        searchResults.addAll(results);
    }
    public void clearSearchResults() { searchResults.clear(); }
    public void setSearchResultPadding(int padding) { searchResultPadding = padding; }

    /** Highlights are drawn over rendered pages; without the renderer there is nothing to draw on. */
    @Override public List<? extends PdfDrawable> getDrawablesForPage(Context context, PdfDocument document, int pageIndex) { return new ArrayList<>(); }
}
