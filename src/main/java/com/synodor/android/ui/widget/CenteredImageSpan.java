/*
 * Draws an ImageSpan's drawable centred vertically against the surrounding font instead of on the
 * baseline. getSize reports the drawable's right bound as the span width and copies the paint's
 * own font metrics into the line metrics, so the image does not make the line taller. draw shifts
 * the canvas to centre the image. Both methods read the drawable through a weak-reference cache
 * that reloads it from getDrawable once the reference has been cleared.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * An implementation of ImageSpan to support vertical text alignment.
 */
public class CenteredImageSpan extends ImageSpan {
    private int size = -1;

    private WeakReference<Drawable> mDrawableRef;

    public CenteredImageSpan(Context context, int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();

        int imHeight = d.getIntrinsicHeight();
        int fontAscent = paint.getFontMetricsInt().ascent;
        int fontDescent = paint.getFontMetricsInt().descent;

        // The first term puts the drawable's bottom on the line bottom. The second shifts it by
        // half of the image height minus the font height (descent minus ascent). For example,
        // height 60, ascent -30 and descent 10 give (60 - 10 - 30) / 2 = 10 pixels down, and
        // height 40 gives 0.
        int transY = bottom - d.getBounds().bottom;
        transY += (imHeight - fontDescent + fontAscent) / 2;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    /**
     * The drawable is held only weakly, so it may be collected between calls; when that happens
     * getDrawable is called again and re-cached.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    public void setSize(int size) {
        this.size = size;
        getCachedDrawable();
    }
}
