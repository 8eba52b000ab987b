/*
 * Declares two no-argument callbacks, increment and deccrement, returning nothing.
 */
package com.synodor.android.ui.widget;

public interface ViewPagerListener {
    void increment();
    void deccrement();
}
