// Stand-in for the PDF SDK's internal theme attribute helpers.
package com.pspdfkit.framework.utilities;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() { }

    /** Style resource the theme sets for attr, or the default style. */
    public static int getStyleResId(Context context, int attr, int defaultStyle) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0 ? value.resourceId : defaultStyle;
    }

    public static int resolveThemeStyle(Context context, int attr, int defaultStyle) { return getStyleResId(context, attr, defaultStyle); }
    public static int getThemeStyle(Context context, int attr, int defaultStyle) { return getStyleResId(context, attr, defaultStyle); }

    public static int getThemeColor(Context context, int attr) { return resolveThemeColor(context, attr, 0); }
    public static int getThemeColor(Context context, int attr, int defaultColorRes) { return resolveThemeColor(context, attr, androidx.core.content.ContextCompat.getColor(context, defaultColorRes)); }

    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : defaultColor;
    }
}
