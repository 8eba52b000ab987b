package com.synodor.android.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save the preference in an shared prefrences,this will be used later to apply
 * different dataset based on the filter that user has selected.
 */
public class FeedTogglePrefrence {
    public static String getPostFilter(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TogglePref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("postfilter", "latestActivity");
    }
    public static void setPostFilter(Context context, String filter) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TogglePref", Context.MODE_PRIVATE).edit();
        editor.putString("postfilter", filter);
        editor.apply();
        editor.commit();
    }

    public static void clearPostFilter(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TogglePref", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        editor.commit();
        setPostFilter(context,"latestActivity");

    }
}
