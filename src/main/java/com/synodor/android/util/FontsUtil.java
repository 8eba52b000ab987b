/*
 * Loads font files bundled in the app's assets into Android Typeface objects. initFonts fills
 * eight shared static fields, skipping any already set, so those fields stay null until it has run
 * once with a Context. The two getTypeFace overloads instead build a fresh Typeface on every call
 * and never read or write the fields: one is keyed by the int constants, the other by the Font
 * enum. The enum also reaches Helvetica light and Source Sans Pro files that neither the fields
 * nor the int codes cover.
 */
package com.synodor.android.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontsUtil {

    /**
     * Shared across the whole process; they stay null until initFonts assigns them, so callers
     * must run initFonts before reading any of them.
     */
    public static Typeface openSansReg = null;
    public static Typeface openSansBold = null;
    public static Typeface openSansItalic = null;
    public static Typeface openSansSemibold = null;

    public static Typeface helveticaNeueReg = null;
    public static Typeface helveticaNeueBold = null;
    public static Typeface helveticaNeueItalic = null;
    public static Typeface robotoRegular = null;

    /**
     * Codes accepted only by the int overload of getTypeFace; each value from 1 to 8 is used once.
     * OPEN_SANS_SEMIBOLD is 7, which places it after the Helvetica codes even though it is listed
     * with the Open Sans fields.
     */
    public static final int OPEN_SANS_REG = 1;
    public static final int OPEN_SANS_BOLD = 2;
    public static final int OPEN_SANS_ITALIC = 3;
    public static final int HELVETICA_NEUE_REG = 4;
    public static final int HELVETICA_NEUE_BOLD = 5;
    public static final int HELVETICA_NEUE_ITALIC = 6;
    public static final int OPEN_SANS_SEMIBOLD = 7;
    public static final int ROBOTO_REG = 8;

    /**
     * Keys for the enum overload of getTypeFace, which has a case for every constant listed here.
     */
    public enum Font {
        OpenSansReg,
        OpenSansBold,
        OpenSansItalic,
        OpenSansSemibold,
        HelveticaNeueReg,
        HelveticaNeueBold,
        HelveticaNeueBoldItalic,
        HelveticaNeueThin,
        RobotoReg,
        SourceSansProReg,
        SourceSansProBold,
        SourceSansProSemiBold,
        SourceSansProItalic,
        SourceSansProLight
    }

    /**
     * Each field is checked on its own, so a second call reads no assets, and a call after some
     * fields were set loads only the ones still null.
     */
    public static void initFonts(Context context) {
        if (openSansReg == null)
            openSansReg = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        if (openSansBold == null)
            openSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        if (openSansItalic == null)
            openSansItalic = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
        if (openSansSemibold == null)
            openSansSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        if (helveticaNeueReg == null)
            helveticaNeueReg = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-webfont.ttf");
        if (helveticaNeueBold == null)
            helveticaNeueBold = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Bold.otf");
        // helveticaNeueItalic is filled from the bold italic file, the same asset used by
        // HELVETICA_NEUE_ITALIC and HelveticaNeueBoldItalic.
        if (helveticaNeueItalic == null)
            helveticaNeueItalic = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueBoldItalic.ttf");

        if (robotoRegular == null)
            robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
    }

    /**
     * Reads the asset again on each call, so repeated calls return separate Typeface objects
     * rather than the cached fields.
     */
    public static Typeface getTypeFace(Context context, int font) {
        Typeface ret = null;
        // For example, font = 7 matches OPEN_SANS_SEMIBOLD and loads OpenSans-Semibold.ttf; a
        // value with no case, such as 0 or 9, matches nothing and leaves ret null.
        switch (font) {
            case OPEN_SANS_REG:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                break;
            case OPEN_SANS_BOLD:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                break;
            case OPEN_SANS_ITALIC:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
                break;
            case OPEN_SANS_SEMIBOLD:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
                break;
            case HELVETICA_NEUE_REG:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-webfont.ttf");
                break;
            case HELVETICA_NEUE_BOLD:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Bold.otf");
                break;
            case HELVETICA_NEUE_ITALIC:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueBoldItalic.ttf");
                break;
            case ROBOTO_REG:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
                break;
        }
        return ret;
    }

    /**
     * Like the int overload, this creates a new Typeface per call, and it reaches more files than
     * the int codes do. A null font makes the switch throw NullPointerException before any asset
     * is read.
     */
    public static Typeface getTypeFace(Context context, Font font) {
        Typeface ret = null;
        switch (font) {
            case OpenSansReg:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                break;
            case OpenSansBold:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
                break;
            case OpenSansItalic:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf");
                break;
            case OpenSansSemibold:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
                break;
            case HelveticaNeueReg:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-webfont.ttf");
                break;
            case HelveticaNeueBold:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Bold.otf");
                break;
            case HelveticaNeueBoldItalic:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueBoldItalic.ttf");
                break;
            // HelveticaNeueThin reads HelveticaNeueLight.ttf.
            case HelveticaNeueThin:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLight.ttf");
                break;
            case RobotoReg:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
                break;
            case SourceSansProReg:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
                break;
            case SourceSansProBold:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
                break;
            case SourceSansProSemiBold:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Semibold.ttf");
                break;
            case SourceSansProItalic:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Italic.ttf");
                break;
            case SourceSansProLight:
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
                break;
        }
        // ret stays null only if no case matched; a constant added to Font without a matching case
        // here would return null.
        return ret;
    }

}
