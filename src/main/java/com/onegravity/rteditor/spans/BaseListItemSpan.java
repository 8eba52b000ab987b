package com.onegravity.rteditor.spans;

import android.text.Spanned;

/**
 * Base class for list item spans
 */
abstract class BaseListItemSpan {

    /**
     * If the first visible character between start and end has an AbsoluteSizeSpan, the text size
     * of that span is used as base size when rendering the bullet points or numbers; otherwise
     * the default text size is returned.
     */
    float determineTextSize(Spanned text, int start, int end, float defaultTextSize) {
        int charAt = firstVisibleCharIndex(text, start, end);
        if (charAt >= 0) {
            // When several AbsoluteSizeSpans cover that character, the last one in the returned
            // array sets the size.
            AbsoluteSizeSpan[] spans = text.getSpans(charAt, charAt, AbsoluteSizeSpan.class);
            if (spans.length > 0) {
                defaultTextSize = spans[spans.length - 1].getValue();
            }
        }
        return defaultTextSize;
    }

    /**
     * Determine the index of the first character between start and end
     * that is visible (eg is not an empty character).
     */
    private int firstVisibleCharIndex(Spanned text, int start, int end) {
        int charAt = start;
        while (charAt < end && !isVisibleChar(text.charAt(charAt))) {
            charAt++;
        }
        // Returns -1 when start >= end or only invisible characters lie in the range, so the
        // default size is kept.
        return charAt < end ? charAt : -1;
    }

    private boolean isVisibleChar(char c) {
        // These two code units count as invisible, so text made only of them still uses the
        // default size.
        return c != 0x200B && c != 0xFFEF;
    }

}
