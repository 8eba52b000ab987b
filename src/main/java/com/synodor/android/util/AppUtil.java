package com.synodor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtil {

    /**
     * Returns 0 when nothing is stored, 1 when 212 is stored, and 2 for any other stored value. It
     * always stores 212 afterwards.
     */
    public static int getFirstTimeRun(Context context) {
        int Result = 0; //This is a new install (or the user cleared the shared preferences)
        SharedPreferences settings = context.getSharedPreferences("MYAPP", Context.MODE_PRIVATE);
        int versionCODE = settings.getInt("FIRSTTIMERUN", -1);
        if (versionCODE != -1) {
            if (versionCODE == 212) {
                Result = 1; //This is just a normal run
            } else //This is an upgrade
            {
                Result = 2;
            }
        }

        settings.edit().putInt("FIRSTTIMERUN", 212).apply();
        return Result;
    }

}
