/*
 * Background-colour span that can also hold a tag's text alongside the colour it is given.
 */
package com.onegravity.rteditor.spans;

public class TagSpan extends BackgroundColorSpan {

    private String tagText;

    public TagSpan(String tagText, int color) {
        this(color);
        this.tagText = tagText;
    }

    public TagSpan(int color) {
        super(color, false);
    }
}
