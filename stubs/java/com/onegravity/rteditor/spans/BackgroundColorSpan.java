/*
 * Stand-in for com.onegravity.rteditor.spans.BackgroundColorSpan of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"): a background colour.
 */
package com.onegravity.rteditor.spans;

public class BackgroundColorSpan extends android.text.style.BackgroundColorSpan implements RTSpan<Integer> {

    /**
     * Only a background that is part of the text's formatting is written out as HTML; marks such
     * as tag or snippet highlights are not.
     */
    private final boolean isFormatting;

    public BackgroundColorSpan(int color) {
        this(color, false);
    }

    public BackgroundColorSpan(int color, boolean isFormatting) {
        super(color);
        this.isFormatting = isFormatting;
    }

    public boolean isFormatting() {
        return isFormatting;
    }

    @Override
    public Integer getValue() {
        return getBackgroundColor();
    }
}
