package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list helper.
 * @param <T> Items stored in the list.
 */
public final class PagedList<T> {

    private final List<? extends T> items;

    public PagedList(List<? extends T> items) {
        this.items = items;
    }

    /**
     * @return Size of the data set.
     */
    public final int size() {
        return items.size();
    }

    /**
     * @param start Start index of the page.
     * @param count Number of items within the page.
     * @return A page of elements from the list.
     */
    public final ArrayList<T> page(int start, int count) {
        // count sets the initial capacity, so a negative count throws.
        final ArrayList<T> page = new ArrayList<>(count);
        final int size = size();
        // Stops at the end of the list, so a page running past it is short or empty. A negative
        // start throws.
        for (int i = start; i < Math.min(start + count, size); i++) {
            page.add(items.get(i));
        }
        return page;
    }
}
