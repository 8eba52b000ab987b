/*
 * Stand-in for com.onegravity.rteditor.spans.ItalicSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): italic text, written out as <i>.
 */
package com.onegravity.rteditor.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicSpan extends StyleSpan implements RTSpan<Boolean> {

    public ItalicSpan() {
        super(Typeface.ITALIC);
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
