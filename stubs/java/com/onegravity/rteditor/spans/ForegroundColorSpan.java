/*
 * Stand-in for com.onegravity.rteditor.spans.ForegroundColorSpan of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"): the font colour, written out as
 * <span style="color:#rrggbb;">.
 */
package com.onegravity.rteditor.spans;

public class ForegroundColorSpan extends android.text.style.ForegroundColorSpan implements RTSpan<Integer> {

    public ForegroundColorSpan(int color) {
        super(color);
    }

    @Override
    public Integer getValue() {
        return getForegroundColor();
    }
}
