// Stand-in for the PDF SDK's internal ColorUtils.
package com.pspdfkit.framework.utilities;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() { }

    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
