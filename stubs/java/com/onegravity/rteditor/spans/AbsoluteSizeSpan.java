/*
 * Stand-in for com.onegravity.rteditor.spans.AbsoluteSizeSpan of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"): a text size in pixels, read by
 * BaseListItemSpan to size list markers.
 */
package com.onegravity.rteditor.spans;

public class AbsoluteSizeSpan extends android.text.style.AbsoluteSizeSpan implements RTSpan<Integer> {

    public AbsoluteSizeSpan(int size) {
        super(size);
    }

    @Override
    public Integer getValue() {
        return getSize();
    }
}
