// Stand-in for the PDF SDK's com.pspdfkit.bookmarks.Bookmark.
package com.pspdfkit.bookmarks;

import java.util.UUID;

/** Bookmarks sort by page, bookmarks without a page last. */
public class Bookmark implements Comparable<Bookmark> {
    private final String uuid = UUID.randomUUID().toString();
    private final Integer pageIndex;
    private final String name;

    public Bookmark(String name, Integer pageIndex) {
        this.name = name;
        this.pageIndex = pageIndex;
    }
    public String getUuid() { return uuid; }
    public Integer getPageIndex() { return pageIndex; }
    public String getName() { return name; }

    @Override public int compareTo(Bookmark other) {
        if (pageIndex == null) return other.pageIndex == null ? 0 : 1;
        if (other.pageIndex == null) return -1;
        return Integer.compare(pageIndex, other.pageIndex);
    }
}
