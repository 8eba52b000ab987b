/*
 * Static helpers that keep email-integration settings in one private SharedPreferences file: the
 * chosen contacts as a JSON array, two long timestamps, and a flag for whether a reply-all tooltip
 * was shown. Every writer opens a fresh editor on each call and stores it in a shared static field
 * before saving. Every reader opens the preferences again and falls back to a default when the key
 * is missing or the context is null.
 */
package com.synodor.android.emailIntegtration;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailPreferences {

    public static final String MY_PREFS_NAME = "emailPreferences";
    
    /*
     For saving selected contacts
     */
    static final String emailContacts = "emailContacts";

    /*
    For saving Latest Timestamp of email
     */
    static final String emailtime = "emailtime";

     /*
    For saving TLT
     */
    static final String emailTLT = "emailTLT";

     /*
    For saving if replyAll toolTip is shown
     */
    static final String emailReplyAll = "emailReplyAll";

    /**
     * Shared by all writers and overwritten on every write, so it only holds the editor of the
     * most recent call.
     */
    static SharedPreferences.Editor editor;
    public EmailPreferences() {
    }

    public static void setContacts(Context context,List<String> emails){
        if(context != null){
            editor = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            editor.putString(emailContacts,gson.toJson(emails));
            editor.apply();
            editor.commit();
        }
    }

    public static List<String> getContacts(Context context){
        List<String> result = new ArrayList<>();
        if(context != null){
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE);
            // An unset key reads as the empty string, which Gson parses to null instead of
            // throwing, so the null check leaves the empty list; a stored ["a","b"] gives a
            // two-element list.
            String[] favorites = new Gson().fromJson(prefs.getString(emailContacts, ""), String[].class);
            if(favorites!=null){
                // Parses the stored JSON a second time and wraps the array with Arrays.asList, so
                // the returned list is fixed-size and add or remove on it throws
                // UnsupportedOperationException.
                result = Arrays.asList(new Gson().fromJson(prefs.getString(emailContacts, ""), String[].class));
            }
        }
        return result;
    }

    /**
     * Unlike setTLT, this does not check the context, so a null context throws; the Long is
     * unboxed for putLong, so it must not be null either.
     */
    public static void setTimeLastSaved(Context context,Long time){
        editor = context.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putLong(emailtime, time);
        editor.apply();
        editor.commit();
    }

    public static long getTimeLastSaved(Context context){
        // Zero is returned both when nothing was saved and when the context is null.
        long time = 0;
        if (context != null){
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE);
            time= prefs.getLong(emailtime,0);
        }
        return time;
    }

    public static void setTLT(Context context,Long time){
        if(context != null){
            editor = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putLong(emailTLT, time);
            editor.apply();
            editor.commit();
        }
    }

    public static Long getTLT(Context context){
        Long TLTs = null;
        if (context != null){
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE);
            // The stored value is multiplied by 1000, so a stored 5 comes back as 5000; an unset
            // key gives 0, and null is returned only for a null context.
            TLTs = prefs.getLong(emailTLT, 0) * 1000;
        }
        return TLTs;
    }

    public static void clearEmailPreferences(Context context){
        // Removes every key in this file, including the contacts, both timestamps and the tooltip
        // flag, and commit writes the change synchronously; the context must be non-null.
        editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static void setIsReplyAllToolTipShown(Context context,boolean is_show){
        if(context != null){
            editor = context.getSharedPreferences(MY_PREFS_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean(emailReplyAll, is_show);
            editor.apply();
            editor.commit();
        }
    }

    public static boolean getIsReplyAllToolTipShown(Context context){
        if (context != null){
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            return prefs.getBoolean(emailReplyAll, false);
        }
        // A null context reports true, so a caller treats the tooltip as already shown, while a
        // missing key reads as false.
        return true;
    }
}
