// Stand-in for the PDF SDK's internal SimpleSet.
package com.pspdfkit.framework.utilities;

import java.util.HashSet;
import java.util.Set;

public class SimpleSet<T> {
    private final Set<T> items = new HashSet<>();

    public void add(T item) { items.add(item); }
    public void remove(T item) { items.remove(item); }
    public void clear() { items.clear(); }
    public boolean isEmpty() { return items.isEmpty(); }
}
