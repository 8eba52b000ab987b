/*
 * Stand-in for com.onegravity.rteditor.spans.TypefaceSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): text drawn in a given typeface.
 */
package com.onegravity.rteditor.spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.onegravity.rteditor.fonts.RTTypeface;

public class TypefaceSpan extends MetricAffectingSpan implements RTSpan<RTTypeface> {

    private final RTTypeface typeface;

    public TypefaceSpan(RTTypeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface.getTypeface());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface.getTypeface());
    }

    @Override
    public RTTypeface getValue() {
        return typeface;
    }
}
