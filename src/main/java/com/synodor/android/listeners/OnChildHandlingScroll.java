/*
 * Sets and reads a flag saying whether scrolling is in progress.
 */
package com.synodor.android.listeners;

public interface OnChildHandlingScroll
{
    void setIsScrolling(boolean isScrolling);

    boolean getIsScrolling();
}
