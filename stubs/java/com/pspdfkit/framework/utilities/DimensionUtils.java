// Stand-in for the PDF SDK's internal view and drawable helpers.
package com.pspdfkit.framework.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public final class DimensionUtils {
    private DimensionUtils() { }

    /** The activity a (possibly wrapped) context belongs to, or null. */
    public static Activity unwrapActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Drawable getDrawable(Context context, int resId) { return ContextCompat.getDrawable(context, resId); }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) { return tintDrawable(getDrawable(context, resId), color); }

    public static boolean isEventInside(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() <= view.getWidth() && event.getY() <= view.getHeight();
    }

    public static void runWhenLaidOut(View view, Runnable action) {
        if (ViewCompat.isLaidOut(view)) action.run();
        else view.post(action);
    }

    public static void setRoundedBackground(View view, int color, float[] cornerRadii) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(cornerRadii);
        view.setBackground(background);
    }

    public static void setBackground(View view, Drawable background) { view.setBackground(background); }

    public static boolean exceedsTouchSlop(Context context, float x1, float y1, float x2, float y2) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return Math.hypot(x2 - x1, y2 - y1) > slop;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void applyTextColor(TextView textView, int color) { textView.setTextColor(color); }
}
