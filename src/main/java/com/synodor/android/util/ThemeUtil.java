/*
 * Keeps app-wide feature and theme flags in static fields and resolves theme-dependent colors from
 * resources. Most color getters branch on customThemeEnabled to choose between two color
 * resources, so constructing a ThemeUtil, which writes that flag, changes what every later getter
 * returns. The drawable helpers tint a given drawable in place with one of these colors, while
 * setCursorColor and setStatusBarColor apply the theme color to an EditText cursor and an
 * activity's status bar. StylesConfig reads these getters at init and whenever it builds HTML, so
 * the flag should be set before either happens.
 */
package com.synodor.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;

import java.lang.reflect.Field;

public class ThemeUtil  {
    /**
     * Global switch read by most getters below. It starts false, and false picks the default
     * resources such as convo_blue.
     */
    public static boolean customThemeEnabled;
    public static boolean isPollEnabled = true;
    public static boolean giphyEanabled = true;

    public static boolean isEmailMasking ;
    public static boolean isPosAckEnabled = false;

    /**
     * Getter and setter for isPosAckEnabled. The field is also public, so direct writes bypass
     * them.
     */
    public static boolean isIsPosAckEnabled() {
        return isPosAckEnabled;
    }

    public static void setIsPosAckEnabled(boolean isPosAckEnabled) {
        ThemeUtil.isPosAckEnabled = isPosAckEnabled;
    }

    /**
     * Works through side effects. It copies the passed flags into static fields, so a new instance
     * overwrites the settings seen by all code rather than holding its own state.
     * this.isPollEnabled and this.isEmailMasking refer to those static fields, so each if/else
     * simply stores its argument.
     */
    public ThemeUtil(boolean isCustomTheme, boolean isGIFEnabled, boolean isVideoRecordingEnabled, boolean isPhotoCaptureEnabled,
                     boolean isPollEnabled, boolean isLocationSharingEnabled, boolean isEmailMasking,boolean isPosAckEnabled) {
        setIsPosAckEnabled(isPosAckEnabled);
        if (isPollEnabled) {
            this.isPollEnabled = true;
        } else {
            this.isPollEnabled = false;

        }

        if (isCustomTheme) {
            customThemeEnabled = true;
        } else {
            customThemeEnabled = false;
        }
        if (isGIFEnabled) {
            giphyEanabled = true;
        } else {
            giphyEanabled = false;
        }
        if(isEmailMasking){
            this.isEmailMasking = true;
        }else{
            this.isEmailMasking = false;
        }

    }
    /**
     * Resets only customThemeEnabled. The poll, GIF, masking and acknowledgement flags keep their
     * earlier values.
     */
    public ThemeUtil(boolean isCustomTheme){
        if (isCustomTheme) {
            customThemeEnabled = true;
        } else {
            customThemeEnabled = false;
        }
    }


    /**
     * Has an empty body; none of the getters read instance state.
     */
    public void init() {
    }

    /**
     * Returns white for the custom theme and the muteiconcolor resource otherwise.
     */
    public static final int getwhiteColor(Context context){

        int theme_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if(customThemeEnabled) {
            // Both branches read the same resource. On API 23 and later, ContextCompat.getColor
            // resolves it against the context's theme, while the older Resources.getColor call
            // applies no theme.
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.white);
            } else{
                theme_color = context.getResources().getColor(R.color.white);
            }
        }
        else {
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.muteiconcolor);
            } else{
                theme_color = context.getResources().getColor(R.color.muteiconcolor);
            }

        }
        return theme_color;
    }
    /**
     * Returns the same translucent white in both themes and does not read customThemeEnabled.
     */
    public static final int getwhiteTranColor(Context context){

        int theme_color = 0;
        final int version = Build.VERSION.SDK_INT;
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.white_translucent);
            } else{
                theme_color = context.getResources().getColor(R.color.white_translucent);
            }

        return theme_color;
    }
    /**
     * Top-bar color: themecolorhrm for the custom theme and convo_blue otherwise. getThemeColor
     * and getTextColor pick from the same pair, and StylesConfig.init stores this result as
     * headerBarColor.
     */
    public static final int getTopbarColor(Context context){

        int topbar_color=0;
        final int version = Build.VERSION.SDK_INT;
        if(customThemeEnabled)
        {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.themecolorhrm);
            } else{
                topbar_color = context.getResources().getColor(R.color.themecolorhrm);
            }
        }else
        {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.convo_blue);
            } else{
                topbar_color = context.getResources().getColor(R.color.convo_blue);
            }
        }
        return topbar_color;
    }
    public static final int getThemeColor(Context context){

        int theme_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if(customThemeEnabled)
        {
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.themecolorhrm);
            } else{
                theme_color = context.getResources().getColor(R.color.themecolorhrm);
            }
        }else
        {
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.convo_blue);
            } else{
                theme_color = context.getResources().getColor(R.color.convo_blue);
            }
        }
        return theme_color;
    }
    /**
     * Hint color pair: hint_color_hnm for the custom theme and hint_color_convo otherwise.
     */
    public static final int getHintColor(Context context) {

        int hint_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                hint_color = ContextCompat.getColor(context, R.color.hint_color_hnm);
            } else {
                hint_color = context.getResources().getColor(R.color.hint_color_hnm);
            }
        } else {
            if (version >= 23) {
                hint_color = ContextCompat.getColor(context, R.color.hint_color_convo);
            } else {
                hint_color = context.getResources().getColor(R.color.hint_color_convo);
            }
        }
        return hint_color;

    }
    /**
     * Notification list item background, notificationitembg or notificationitembgblue depending on
     * the theme flag.
     */
    public static final int getNotificationitembgcolor(Context context) {

        int topbar_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.notificationitembg);
            } else {
                topbar_color = context.getResources().getColor(R.color.notificationitembg);
            }
        } else {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.notificationitembgblue);
            } else {
                topbar_color = context.getResources().getColor(R.color.notificationitembgblue);
            }
        }
        return topbar_color;

    }
    /**
     * In the custom theme, timestamps reuse the header-bar text color; the default theme uses
     * time_text.
     */
    public static final int getTimeStampColor(Context context) {

        int color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                color = ContextCompat.getColor(context, R.color.headerBarTextColor);
            } else {
                color = context.getResources().getColor(R.color.headerBarTextColor);
            }
        } else {
            if (version >= 23) {
                color = ContextCompat.getColor(context, R.color.time_text);
            } else {
                color = context.getResources().getColor(R.color.time_text);

            }
        }
        return color;

    }
    /**
     * The default theme uses convo_blue here, the same color as the top bar, while the custom
     * theme has its own themehintcolor.
     */
    public static final int getTextHintColor(Context context) {

        int theme_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.themehintcolor);
            } else {
                theme_color = context.getResources().getColor(R.color.themehintcolor);
            }
        } else {
            if (version >= 23) {
                theme_color = ContextCompat.getColor(context, R.color.convo_blue);
            } else {
                theme_color = context.getResources().getColor(R.color.convo_blue);
            }
        }
        return theme_color;

    }
    /**
     * Notification tint color, which tints the icon in getNotificationIcon.
     */
    public static final int getNotification(Context context) {

        int topbar_color = 0;
        final int version = Build.VERSION.SDK_INT;

        if (customThemeEnabled) {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.notificationTheme);
            } else {
                topbar_color = context.getResources().getColor(R.color.notificationTheme);
            }
        } else {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.initials_dp_bg_color_3);
            } else {
                topbar_color = context.getResources().getColor(R.color.initials_dp_bg_color_3);
            }
        }
        return topbar_color;

    }
    /**
     * Tints the passed drawable in place with getNotification's color and returns that same
     * object, so any other holder of the drawable also sees the tint.
     */
    public static Drawable getNotificationIcon(Context context,Drawable side_menu_Icon ) {

        side_menu_Icon.setColorFilter(new PorterDuffColorFilter(
                ThemeUtil.getNotification(context),
                PorterDuff.Mode.SRC_IN));
        return side_menu_Icon;

    }

        /**
         * The alpha "ff" gives the theme color fully opaque.
         */
        public static final int getTextColor(Context context) {
           return getTextColor(context,"ff");
    }
    /**
     * Rebuilds the theme color with the given alpha, which is expected as two hex digits, e.g.
     * "80" turns 0xFF3366CC into #803366CC. One or three digits give a string length that
     * Color.parseColor rejects with IllegalArgumentException.
     */
    public static final int getTextColor(Context context,String alpha) {

        int topbar_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.themecolorhrm);
            } else {
                topbar_color = context.getResources().getColor(R.color.themecolorhrm);
            }
        } else {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.convo_blue);
            } else {
                topbar_color = context.getResources().getColor(R.color.convo_blue);
            }
        }
        // %06X keeps leading zeros, so the RGB part always has six digits, e.g. 0x0033CC becomes
        // #0033CC.
        String hexColor = String.format("#%06X", (0xFFFFFF & topbar_color));
        StringBuffer buffer = new StringBuffer();
        buffer.append(hexColor);
        // Inserting at index 1 puts the alpha right after '#', which gives the #AARRGGBB form that
        // parseColor reads.
        buffer.insert(1, alpha);
        topbar_color = Color.parseColor(buffer.toString());
        return topbar_color;

    }
    public static final int getContainerBackgroundColor(Context context) {

        int backgroundColor = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                backgroundColor = ContextCompat.getColor(context, R.color.drawerbg);
            } else {
                backgroundColor = context.getResources().getColor(R.color.drawerbg);
            }
        } else {
            if (version >= 23) {
                backgroundColor = ContextCompat.getColor(context, R.color.left_drawer_container_bg);
            } else {
                backgroundColor = context.getResources().getColor(R.color.left_drawer_container_bg);
            }
        }
        return backgroundColor;

    }
    public static final int getContainerHeaderBackgroundColor(Context context) {

        int backgroundColor = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                backgroundColor = ContextCompat.getColor(context, R.color.left_drawer_dark_color_hnM);
            } else {
                backgroundColor = context.getResources().getColor(R.color.left_drawer_dark_color_hnM);
            }
        } else {
            if (version >= 23) {
                backgroundColor = ContextCompat.getColor(context, R.color.left_drawer_dark_color);
            } else {
                backgroundColor = context.getResources().getColor(R.color.left_drawer_dark_color);
            }
        }
        return backgroundColor;

    }


    /**
     * These wrappers tint the passed drawable in place through changeDrawableColor and return the
     * same instance.
     */
    public static final Drawable getDrawableWhiteColor(Context context,Drawable drawable){

        return changeDrawableColor(drawable,getwhiteColor(context));
    }
    public static final Drawable getDrawableWhiteTranColor(Context context,Drawable drawable){

        return changeDrawableColor(drawable,getwhiteTranColor(context));
    }

    public static final Drawable getDrawableColor(Context context,Drawable drawable){

        return changeDrawableColor(drawable,getTopbarColor(context));
    }
    public static final Drawable getDrawableColorDrwaerIcon(Context context,Drawable drawable){

        return changeDrawableColor(drawable,getDrawerIconColor(context));
    }

    /**
     * Returns white in both branches, so the theme flag has no effect on the result.
     */
    public static final int getDrawerIconColor(Context context) {

        int topbar_color = 0;
        final int version = Build.VERSION.SDK_INT;
        if (customThemeEnabled) {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.white);
            } else {
                topbar_color = context.getResources().getColor(R.color.white);
            }
        } else {
            if (version >= 23) {
                topbar_color = ContextCompat.getColor(context, R.color.white);
            } else {
                topbar_color = context.getResources().getColor(R.color.white);
            }
        }

        return topbar_color;

    }
    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colors with the given color. The
     * filter is set on the passed object, and that same object is returned.
     */
    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }
    /**
     * Tints an EditText cursor through reflection on TextView's private mCursorDrawableRes and on
     * the mCursorDrawable field of its mEditor object. The cursor resource is read, tinted with
     * getTextColor, and written back as a two-element array holding the same drawable. Any
     * exception, such as a field missing on a platform with different internals, is caught and
     * ignored, so the method then just returns.
     */
    public static void setCursorColor(Context context, EditText view) {
        Field fCursorDrawableRes;
        try {
            fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(view);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(view);
            // The drawable is loaded through the view's own context, while the tint color comes
            // from the passed context.
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), mCursorDrawableRes);
            drawable.setColorFilter(getTextColor(context), PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }
    /**
     * When isCustomColor is true, color is treated as a color resource id, not an ARGB value,
     * because it goes through getResources().getColor. Otherwise, the default theme on API 21 or
     * later gets convo_blue, and every other case, including the custom theme, gets themecolorhrm.
     */
    public static void setStatusBarColor(Activity activity, boolean isCustomColor, int color) {
        Window window = activity.getWindow();

// let the window draw the system bar backgrounds:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (isCustomColor) {
            window.setStatusBarColor(activity.getResources().getColor(color));
        }else if(customThemeEnabled==false&&android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(activity.getResources().getColor(R.color.convo_blue));
        }else {
            window.setStatusBarColor(activity.getResources().getColor(R.color.themecolorhrm));
        }

    }
}
