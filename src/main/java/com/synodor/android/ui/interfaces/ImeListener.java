/*
 * Listener hooks for back and space key events caught before the IME.
 */
package com.synodor.android.ui.interfaces;

public interface ImeListener {
    void onKeyPreImeBack();
    void onKeyPreImeSpace();
}
