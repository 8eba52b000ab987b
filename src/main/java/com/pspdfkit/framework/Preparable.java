package com.pspdfkit.framework;

import io.reactivex.Completable;

/**
 * High level interface for managing initialization logic required to make a backing framework
 * component operational.
 */
public interface Preparable {
    /** Set whether the preparable is active. */
    void setActive(boolean active);

    /** Return whether this is active. Concrete implementations define how to determine this. */
    boolean isActive();

    /**
     * Prepare this component.
     *
     * @return a Completable that completes once the preparation is done.
     */
    Completable prepare();
}
