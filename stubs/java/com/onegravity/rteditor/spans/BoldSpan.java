/*
 * Stand-in for com.onegravity.rteditor.spans.BoldSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): bold text, written out as <b>.
 */
package com.onegravity.rteditor.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldSpan extends StyleSpan implements RTSpan<Boolean> {

    public BoldSpan() {
        super(Typeface.BOLD);
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
