/*
 * Converts density-independent pixel values into physical pixels using the device's display
 * metrics.
 */
package com.synodor.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitConversionUtils {

    // Falls back to the unconverted value if the conversion fails.
    public static float dipToPixels(Context context, float dipValue) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // COMPLEX_UNIT_DIP multiplies by metrics.density, so 16 dip on a density-2.0 screen
            // returns 32 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        } catch (Exception e) {
            return dipValue;
        }
    }
}
