/*
 * A collection that reports its capacity and whether it is full.
 */
package com.synodor.android.util;

import java.util.Collection;

public interface BoundedCollection<E> extends Collection<E> {
	  public int maxSize();
	  public boolean isFull();
	}
