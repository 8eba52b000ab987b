// Stand-in for the PDF SDK's internal LocalizationUtils.
package com.pspdfkit.framework.utilities;

import android.content.Context;

public final class LocalizationUtils {
    private LocalizationUtils() { }

    public static String getString(Context context, int resId) { return context.getString(resId); }
}
