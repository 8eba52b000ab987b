/*
 * Stand-in for com.onegravity.rteditor.toolbar.spinner.FontColorSpinnerItem of the Android-RTEditor
 * library, which no registry serves (README, "Stand-ins"): one font colour the toolbar offers.
 */
package com.onegravity.rteditor.toolbar.spinner;

public class FontColorSpinnerItem {

    private final int color;

    public FontColorSpinnerItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
