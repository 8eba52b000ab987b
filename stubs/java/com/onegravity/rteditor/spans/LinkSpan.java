/*
 * Stand-in for com.onegravity.rteditor.spans.LinkSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): a link, written out as <a href>.
 */
package com.onegravity.rteditor.spans;

import android.text.style.URLSpan;

public class LinkSpan extends URLSpan implements RTSpan<String> {

    /**
     * A link that is not changeable is left alone by the editor's link effect and link dialog.
     */
    private boolean changeable = true;

    public LinkSpan(String url) {
        super(url);
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    @Override
    public String getValue() {
        return getURL();
    }
}
