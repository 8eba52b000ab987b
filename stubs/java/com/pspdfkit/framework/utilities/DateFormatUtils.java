// Stand-in for the PDF SDK's internal localisation and date helpers.
package com.pspdfkit.framework.utilities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;

public final class DateFormatUtils {
    private DateFormatUtils() { }

    public static String getString(Context context, int resId) { return context.getString(resId); }
    public static String getString(Context context, int resId, View view, Object... args) { return context.getString(resId, args); }
    public static String formatString(Context context, int resId, View view, Object... args) { return context.getString(resId, args); }
    public static String getQuantityString(Context context, int resId, int quantity, Object... args) {
        return context.getResources().getQuantityString(resId, quantity, args);
    }
    public static String getDateString(Context context) { return DateFormat.getDateFormat(context).format(new Date()); }
    public static String getTimeString(Context context) { return DateFormat.getTimeFormat(context).format(new Date()); }
    public static String getDateTimeString(Context context) { return getDateString(context) + " " + getTimeString(context); }
}
