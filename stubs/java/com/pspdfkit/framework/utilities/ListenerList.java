// Stand-in for the PDF SDK's internal ListenerList: an ordered list of listeners without duplicates.
package com.pspdfkit.framework.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList<T> implements Iterable<T> {
    /** Told after each change of the list. */
    public interface OnListenersChangedListener<T> {
        void onListenersChanged(ListenerList<T> list);
    }

    private final List<T> items = new CopyOnWriteArrayList<>();
    private final OnListenersChangedListener<T> changedListener;

    public ListenerList() { this(null); }
    public ListenerList(OnListenersChangedListener<T> changedListener) { this.changedListener = changedListener; }

    public void add(T listener) {
        if (!items.contains(listener)) {
            items.add(listener);
            notifyChanged();
        }
    }

    public void remove(T listener) { if (items.remove(listener)) notifyChanged(); }

    private void notifyChanged() { if (changedListener != null) changedListener.onListenersChanged(this); }
    public List<T> getItems() { return new ArrayList<>(items); }
    public boolean isEmpty() { return items.isEmpty(); }
    public void clear() {
        items.clear();
        notifyChanged();
    }
    @Override public Iterator<T> iterator() { return items.iterator(); }
}
