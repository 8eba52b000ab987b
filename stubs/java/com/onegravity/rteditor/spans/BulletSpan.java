/*
 * Stand-in for com.onegravity.rteditor.spans.BulletSpan of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): paragraphs of a bullet list, written out as <ul><li>.
 */
package com.onegravity.rteditor.spans;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpan extends BaseListItemSpan implements LeadingMarginSpan, RTSpan<Boolean> {

    static final int INDENT = (int) (24 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    public int getLeadingMargin(boolean first) {
        return INDENT;
    }

    /**
     * A dot before the first line of each paragraph the span covers.
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first) {
            float size = determineTextSize((Spanned) text, start, end, paint.getTextSize());
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + dir * INDENT / 2f, baseline - size / 3, size / 6, paint);
            paint.setStyle(style);
        }
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
