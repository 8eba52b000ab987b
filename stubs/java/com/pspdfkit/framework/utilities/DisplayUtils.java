// Stand-in for the PDF SDK's internal display helpers.
package com.pspdfkit.framework.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() { }

    /** Pixel budget for a low-resolution page preview: a quarter of the screen. */
    public static int getLowResPixelCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels * metrics.heightPixels / 4;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
