/*
 * Stand-in for com.onegravity.rteditor.spans.StrikethroughSpan of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"): struck-through text, written out as <strike>.
 */
package com.onegravity.rteditor.spans;

public class StrikethroughSpan extends android.text.style.StrikethroughSpan implements RTSpan<Boolean> {

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
