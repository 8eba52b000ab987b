/*
 * Stand-in for com.onegravity.rteditor.spans.UnderlineSpan of the Android-RTEditor library, which
 * no registry serves (README, "Stand-ins"): underlined text, written out as <u>.
 */
package com.onegravity.rteditor.spans;

public class UnderlineSpan extends android.text.style.UnderlineSpan implements RTSpan<Boolean> {

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
