/*
 * Single-method callback that passes a value plus an extra integer.
 */
package com.synodor.android;

public interface Callback<T> {

    void call(T val, int extra);
}
