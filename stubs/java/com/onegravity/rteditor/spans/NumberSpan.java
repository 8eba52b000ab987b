/*
 * Stand-in for com.onegravity.rteditor.spans.NumberSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): paragraphs of a numbered list, written out as <ol><li>.
 */
package com.onegravity.rteditor.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;

public class NumberSpan extends BaseListItemSpan implements LeadingMarginSpan, RTSpan<Boolean> {

    @Override
    public int getLeadingMargin(boolean first) {
        return BulletSpan.INDENT;
    }

    /**
     * "n." before the first line of each paragraph, n counting the numbered paragraphs that run
     * without a break up to this one.
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first) {
            Spanned spanned = (Spanned) text;
            int number = 1;
            for (int p = start; p > 0; number++) {
                p = TextUtils.lastIndexOf(spanned, '\n', p - 2) + 1;
                if (spanned.getSpans(p, p, NumberSpan.class).length == 0) {
                    break;
                }
            }
            float textSize = paint.getTextSize();
            paint.setTextSize(determineTextSize(spanned, start, end, textSize));
            String label = number + ".";
            canvas.drawText(label, dir > 0 ? x : x - paint.measureText(label), baseline, paint);
            paint.setTextSize(textSize);
        }
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
