package com.pspdfkit.framework.utilities

import java.util.ArrayDeque

/**
 * Allows for a limited number of objects to be pooled and reused.
 * Because this is based on ArrayDeque, it is not thread safe.
 *
 * @param creator Creates new objects when the pool is empty
 */
internal class ObjectPool<T>(private val creator: Creator<T>) {

    /** How many objects to keep in the pool */
    private val maxSize = 500
    /** The internal pool of objects */
    private val pool = ArrayDeque<T>()

    /**
     * Acquire an object that is not currently used.
     *
     * @return An object of type T not currently used
     */
    public fun acquire(): T {
        if (pool.isEmpty()) {
            return creator.create()
        } else {
            // release appends at the tail and pop takes from the head, so the oldest pooled object
            // is handed out first.
            return pool.pop()
        }
    }

    /**
     * Release objects back to the pool and make them available for re-use
     *
     * @param pooledObjects A Collection of objects of type T to add back to the pool
     */
    public fun release(pooledObjects: Collection<T>) {
        // Duplicates are not checked; an object released twice can be acquired twice. ArrayDeque
        // rejects null elements.
        pool.addAll(pooledObjects)

        // Trim the pool down to the maximum size.
        while (pool.size > maxSize) {
            // Trimming also pops from the head, dropping the oldest entries: 480 pooled plus 30
            // released is 510, so ten are discarded.
            pool.pop()
        }
    }

    /**
     * A simple interface to create new objects of type T for the pool
     */
    public interface Creator<T> {

        /**
         * Create a new object of type T
         */
        public fun create(): T

    }
}
