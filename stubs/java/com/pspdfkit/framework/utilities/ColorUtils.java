// Stand-in for the PDF SDK's internal ColorUtils.
package com.pspdfkit.framework.utilities;

import android.content.Context;
import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() { }

    public static int getDarkerColor(int color) {
        return adjustColor(color, 0.8f);
    }

    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int adjustColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int getContrastingColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int deriveSubtitleColor(int color) { return applyAlpha(color, 0.7f); }
    public static int getDimmedColor(int color) { return applyAlpha(color, 0.5f); }
    public static int getSelectedStateColor(Context context, int color) { return adjustColor(color, 0.8f); }
}
