/*
 * Decides whether the image and note snippet tooltips are due, and records each showing, using one
 * SharedPreferences file. Each tooltip kind has its own shown-count and last-shown-time keys. A
 * tooltip is due only while its count is below MAX_SHOW_COUNT, its interval has passed since the
 * last recorded time, and it has not been blocked, either by a created snippet for images or by a
 * dismiss-forever flag for notes. The dismissed methods raise the count and stamp the time, so
 * callers must call them each time a tooltip is shown and closed for the limits to take effect.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.util.TimeUtils;

public class SnippetTooltipHandler {

    private static final String SHARED_PREFERENCES_ID = "SnippetTooltipHandlerSharedPreferences";

    /**
     * Applies to each count key separately, so the gallery and non-gallery image tooltips each get
     * up to 3 showings.
     */
    private static final int MAX_SHOW_COUNT = 3; //snippetTooltips will be shown for only 3 times max

    private static final String IMAGE_SNIPPET_LAST_SHOWN_TIME_KEY = "IMAGE_SNIPPET_LAST_SHOWN_TIME_KEY";
    private static final String IMAGE_SNIPPET_LAST_SHOWN_TIME_GALLERY_KEY = "IMAGE_SNIPPET_LAST_SHOWN_TIME_GALLERY_KEY";
    private static final String IMAGE_SNIPPET_SHOWN_COUNT_KEY = "IMAGE_SNIPPET_SHOWN_COUNT_KEY";
    private static final String IMAGE_SNIPPET_SHOWN_COUNT_GALLERY_KEY = "IMAGE_SNIPPET_SHOWN_COUNT_GALLERY_KEY";
    private static final String IMAGE_SNIPPET_SNIPPET_CREATED_KEY = "IMAGE_SNIPPET_SNIPPET_CREATED_KEY";
    private static final int SHOW_INTERVAL_DAYS = 4;
    /**
     * Shared across calls: every is-show method overwrites it with the interval for the tooltip it
     * is checking before comparing.
     */
    private static long showInterval = -1;

    private static final String NOTE_SNIPPET_LAST_SHOWN_TIME_KEY = "NOTE_SNIPPET_LAST_SHOWN_TIME_KEY";
    private static final String NOTE_SNIPPET_SHOWN_COUNT_KEY = "NOTE_SNIPPET_SHOWN_COUNT_KEY";
    private static final String NOTE_SNIPPET_DISMISSED_FOREVER_KEY = "NOTE_SNIPPET_DISMISSED_FOREVER_KEY";
    private static final int SHOW_INTERVAL_DAYS_NOTE_SNIPPET = 3;


    private static final String NOTE_SNIPPET_DETAIL_LAST_SHOWN_TIME_KEY = "NOTE_SNIPPET_DETAIL_LAST_SHOWN_TIME_KEY";
    private static final String NOTE_SNIPPET_DETAIL_SHOWN_COUNT_KEY = "NOTE_SNIPPET_DETAIL_SHOWN_COUNT_KEY";
    private static final String NOTE_SNIPPET_DETAIL_DISMISSED_FOREVER_KEY = "NOTE_SNIPPET_DETAIL_DISMISSED_FOREVER_KEY";
    private static final int SHOW_INTERVAL_DAYS_NOTE_SNIPPET_DETAIL = 5;

    /**
     * Gallery and non-gallery use separate count and time keys but share the created flag. Any
     * NullPointerException raised inside makes the answer false.
     */
    public static boolean isShowImageSnippetTooltip(Context context, boolean fromGallery){
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    SHARED_PREFERENCES_ID, 0);
            long secondsInDays = TimeUtils.getMilisecondsForDays(SHOW_INTERVAL_DAYS, context);

            showInterval = secondsInDays;

            String lastShownTimeKey = IMAGE_SNIPPET_LAST_SHOWN_TIME_KEY;
            String shownCountKey = IMAGE_SNIPPET_SHOWN_COUNT_KEY;
            if (fromGallery) {
                shownCountKey = IMAGE_SNIPPET_SHOWN_COUNT_GALLERY_KEY;
                lastShownTimeKey = IMAGE_SNIPPET_LAST_SHOWN_TIME_GALLERY_KEY;
            }

            int shownCount = sp.getInt(shownCountKey, 0);
            boolean snippetCreated = sp.getBoolean(IMAGE_SNIPPET_SNIPPET_CREATED_KEY, false);
            // Example: with shownCount 2, no snippet created and a last showing older than the
            // interval, the result is true; after one more dismiss the count is 3 and this stays
            // false for good.
            if (!snippetCreated && shownCount < MAX_SHOW_COUNT) {
                // A missing time reads as 0, so the elapsed time is the whole clock value and the
                // first check passes.
                long lastShownTime = sp.getLong(lastShownTimeKey, 0);

                if (System.currentTimeMillis() - lastShownTime >= showInterval) {
                    return true;
                }
            }
        }catch (NullPointerException ignore){
        }
        return false;
    }

    public static boolean isShowNoteSnippetTooltip(Context context, boolean from_detail) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCES_ID, 0);

        String lastShownTimeKey = NOTE_SNIPPET_LAST_SHOWN_TIME_KEY;
        String shownCountKey = NOTE_SNIPPET_SHOWN_COUNT_KEY;
        String dismissedForeverKey = NOTE_SNIPPET_DISMISSED_FOREVER_KEY;
        boolean dismissedForever;

        // Detail and non-detail note tooltips each have their own interval, count, time and
        // forever keys.
        if (from_detail) {
            long secondsInDays = TimeUtils.getMilisecondsForDays(SHOW_INTERVAL_DAYS_NOTE_SNIPPET_DETAIL, context);
            showInterval = secondsInDays;

            dismissedForeverKey = NOTE_SNIPPET_DETAIL_DISMISSED_FOREVER_KEY;
            shownCountKey = NOTE_SNIPPET_DETAIL_SHOWN_COUNT_KEY;
            lastShownTimeKey = NOTE_SNIPPET_DETAIL_LAST_SHOWN_TIME_KEY;;

            dismissedForever = sp.getBoolean(dismissedForeverKey, false);
        }else{
            long secondsInDays = TimeUtils.getMilisecondsForDays(SHOW_INTERVAL_DAYS_NOTE_SNIPPET, context);
            showInterval = secondsInDays;

            dismissedForever = sp.getBoolean(dismissedForeverKey, false);
        }

        int shownCount = sp.getInt(shownCountKey, 0);

        if (!dismissedForever && shownCount < MAX_SHOW_COUNT) {
            long lastShownTime = sp.getLong(lastShownTimeKey, 0);
            if (System.currentTimeMillis() - lastShownTime >= showInterval) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one to the count and stores the current time; commit writes synchronously, so an
     * is-show call made right after sees the new values.
     */
    public static void dismissedImageSnippetTooltip(Context context, boolean fromGallery){
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCES_ID, 0);

        String shownCountKey = IMAGE_SNIPPET_SHOWN_COUNT_KEY;
        String lastShownTimeKey = IMAGE_SNIPPET_LAST_SHOWN_TIME_KEY;

        if (fromGallery) {
            shownCountKey = IMAGE_SNIPPET_SHOWN_COUNT_GALLERY_KEY;
            lastShownTimeKey = IMAGE_SNIPPET_LAST_SHOWN_TIME_GALLERY_KEY;
        }

        int shownCount = sp.getInt(shownCountKey, 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(shownCountKey, shownCount + 1);
        editor.putLong(lastShownTimeKey, System.currentTimeMillis());
        editor.commit();
    }

    public static void dismissedNoteSnippetTooltip(Context context, boolean from_detail, boolean dismissed_forever) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCES_ID, 0);
        String shownCountKey = NOTE_SNIPPET_SHOWN_COUNT_KEY;
        String lastShownTimeKey = NOTE_SNIPPET_LAST_SHOWN_TIME_KEY;
        if (from_detail) {
            shownCountKey = NOTE_SNIPPET_DETAIL_SHOWN_COUNT_KEY;
            lastShownTimeKey = NOTE_SNIPPET_DETAIL_LAST_SHOWN_TIME_KEY;
        }

        SharedPreferences.Editor editor = sp.edit();

        // Dismissing forever only sets the flag and leaves the count and time unchanged, since the
        // flag alone stops the tooltip.
        if (dismissed_forever) {
            String dissmissFoever = NOTE_SNIPPET_DISMISSED_FOREVER_KEY;
            if(from_detail)
                dissmissFoever = NOTE_SNIPPET_DETAIL_DISMISSED_FOREVER_KEY;

            editor.putBoolean(dissmissFoever, true);
        } else {
            int shownCount = sp.getInt(shownCountKey, 0);
            editor.putInt(shownCountKey, shownCount + 1);
            editor.putLong(lastShownTimeKey, System.currentTimeMillis());
        }

        editor.commit();
    }

    /**
     * Once set, image tooltips are not shown again from either source, because both checks read
     * this flag and nothing here clears it.
     */
    public static void imageSnippetCreated(Context context){
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCES_ID, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IMAGE_SNIPPET_SNIPPET_CREATED_KEY, true);
        editor.commit();
    }
}
