/*
 * Stand-in for com.onegravity.rteditor.fonts.RTTypeface of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): a typeface with its font name.
 */
package com.onegravity.rteditor.fonts;

import android.graphics.Typeface;

public class RTTypeface {

    private final String name;
    private final Typeface typeface;

    public RTTypeface(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
