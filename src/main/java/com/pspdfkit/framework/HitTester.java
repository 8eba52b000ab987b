package com.pspdfkit.framework;

/**
 * Point-on-shape test. How tolerance is applied is up to each implementation.
 */
public interface HitTester {

    /**
     * Returns <code>true</code> if the specified point is on this shape.
     *
     * @param x x coordinate of the point.
     * @param y y coordinate of the point.
     * @param tolerance The tolerance.
     * @return <code>true</code> if <code>x, y</code> is on this shape.
     */
    boolean contains(float x, float y, float tolerance);

}
