/*
 * Stores one LoginFailureData as JSON under the "urls" key of the "loginPref" preferences file,
 * and can read it back or wipe the file.
 */
package com.synodor.android.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.model.session.LoginResponse;
import com.google.gson.Gson;

public class LoginUrlsPrefrence {
    public static LoginResponse.LoginFailureData getLoginFailureData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        String loginFailureDataJson = sharedPreferences.getString("urls", "");
        LoginResponse.LoginFailureData loginFailureData = new Gson().fromJson(loginFailureDataJson, LoginResponse.LoginFailureData.class);
        // When the stored JSON parses to null, a fresh empty object is returned. Otherwise the
        // JSON is parsed a second time to produce the returned copy.
        if (loginFailureData == null) {
            return new LoginResponse.LoginFailureData();
        }
        return new Gson().fromJson(loginFailureDataJson, LoginResponse.LoginFailureData.class);
    }

    public static void setLoginFailureData(Context context, LoginResponse.LoginFailureData loginFailureData) {
        // Null or empty data is ignored, so a value saved earlier stays in place rather than being
        // overwritten.
        if (loginFailureData == null || loginFailureData.isNull()) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit();
        String loginFailureDataJson = new Gson().toJson(loginFailureData);
        editor.putString("urls", loginFailureDataJson);
        editor.apply();
        editor.commit();
    }

    public static void clearLoginFailureData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit();
        // Clears every key in loginPref, not just "urls".
        editor.clear();
        editor.apply();
        editor.commit();
    }
}
