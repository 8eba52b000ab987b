// Stand-in for the PDF SDK's internal text fitting helper.
package com.pspdfkit.framework.utilities;

import android.graphics.Paint;
import android.graphics.Rect;

public final class TextSizeUtils {
    private TextSizeUtils() { }

    /** Largest text size at which text fits in width x height. */
    public static float getFittingTextSize(String text, Paint paint, float width, float height) {
        Paint probe = new Paint(paint);
        probe.setTextSize(100f);
        Rect bounds = new Rect();
        probe.getTextBounds(text, 0, text.length(), bounds);
        if (bounds.width() == 0 || bounds.height() == 0) return height;
        return Math.min(100f * width / bounds.width(), 100f * height / bounds.height());
    }
}
