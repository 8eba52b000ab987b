/*
 * Static helpers that read and write a small set of subscription values in the private
 * SharedPreferences file "subsPreferences": a revision number, an updated flag and email and
 * mobile flags. Each setter opens an editor, writes one key and commits at once. Each getter opens
 * the file fresh and applies its own default when the key is absent. clearSubscribtion wipes every
 * key in the file.
 */
package com.synodor.android.ptcl_noc.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class SubscriptionPrefrences {
    public static final String MY_PREFS_NAME = "subsPreferences";
    /**
     * This one static editor is reassigned by every setter and kept in no other way, so it only
     * ever refers to the most recent edit.
     */
    static SharedPreferences.Editor editor;

    public static void setRevisionNumber(Context mContext, int revisionNumber) {
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putInt("revisionNumber", revisionNumber);
        // commit writes to disk on the calling thread before returning, so a getter called right
        // after sees the new value.
        editor.commit();
    }

    public static int getRevisionNumber(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        // A revision that was never stored reads as 0.
        return prefs.getInt("revisionNumber", 0);
    }

    public static void setRevisionStatus(Context mContext, boolean isUpdated) {
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("isUpdated", isUpdated);
        editor.commit();
    }

    public static Boolean isUpdated(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        // An absent flag reads as true, so after clearSubscribtion isUpdated, isParentEmail and
        // isParentMobile all report true.
        return prefs.getBoolean("isUpdated", true);
    }

    public static void setParentEmail(Context mContext, boolean email) {
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("email", email);
        editor.commit();
    }

    public static Boolean isParentEmail(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean("email", true);
    }

    public static void setParentMobile(Context mContext, boolean mobile) {
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("mobile", mobile);
        editor.commit();
    }

    public static Boolean isParentMobile(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean("mobile", true);
    }

    public static void clearSubscribtion(Context mContext)
    {
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        // clear removes all keys, including revisionNumber, which then reads back as 0.
        editor.clear();
        editor.commit();
    }

}
