/*
 * Stand-in for com.onegravity.rteditor.spans.RTSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): the common type of the editor's formatting spans.
 */
package com.onegravity.rteditor.spans;

/**
 * A formatting span of the rich-text editor. getValue() is what the span applies (a colour, a URL,
 * true for a plain style), so that a span can be copied or split.
 */
public interface RTSpan<V> {

    V getValue();
}
