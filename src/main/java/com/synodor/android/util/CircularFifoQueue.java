package com.synodor.android.util;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A first-in first-out queue of fixed capacity: adding to a full queue drops the oldest element.
 * Null elements are refused.
 */
public class CircularFifoQueue<E> extends AbstractQueue<E> implements BoundedCollection<E>, Serializable {

    private final int maxElements;
    private final List<E> elements;

    public CircularFifoQueue() {
        this(32);
    }

    public CircularFifoQueue(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("The size must be greater than 0");
        }
        this.maxElements = size;
        this.elements = new ArrayList<>(size);
    }

    /**
     * The capacity is the collection's size, and its elements are added in order.
     */
    public CircularFifoQueue(Collection<? extends E> coll) {
        this(coll.size());
        addAll(coll);
    }

    @Override
    public boolean offer(E element) {
        if (element == null) {
            throw new NullPointerException("Attempted to add null object to queue");
        }
        if (isFull()) {
            elements.remove(0);
        }
        return elements.add(element);
    }

    @Override
    public E poll() {
        return elements.isEmpty() ? null : elements.remove(0);
    }

    @Override
    public E peek() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * Index 0 is the oldest element.
     */
    public E get(int index) {
        if (index < 0 || index >= elements.size()) {
            throw new java.util.NoSuchElementException("The specified index (" + index
                    + ") is outside the available range [0, " + elements.size() + ")");
        }
        return elements.get(index);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isFull() {
        return elements.size() >= maxElements;
    }

    @Override
    public int maxSize() {
        return maxElements;
    }
}
