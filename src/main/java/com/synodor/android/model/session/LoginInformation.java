/*
 * Keeps the current login response and login data in static fields shared by the whole process,
 * read and replaced through static accessors. Setting a response also attaches the stored
 * login-failure data to it.
 */
package com.synodor.android.model.session;

import android.content.Context;

import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;

public class LoginInformation {

    /**
     * Starts as an empty LoginResponse, so getCurrentLoginResponse is non-null before any login.
     * currentLoginData has no such default and stays null until it is set.
     */
    private static LoginResponse currentLoginResponse = new LoginResponse();

    public static LoginResponse getCurrentLoginResponse() {
        return currentLoginResponse;
    }

    /**
     * Stores the response first, then attaches the failure data read from preferences. A null
     * argument is stored and then throws on the setter call.
     */
    public static void setCurrentLoginResponse(Context context, LoginResponse currentLoginResponse) {
        LoginInformation.currentLoginResponse = currentLoginResponse;
        currentLoginResponse.setLogInFailureData(LoginUrlsPrefrence.getLoginFailureData(context));
    }

    private static LoginData currentLoginData;

    public static LoginData getCurrentLoginData() {
        return currentLoginData;
    }

    public static void setCurrentLoginData(LoginData currentLoginData) {
        LoginInformation.currentLoginData = currentLoginData;
    }

    /**
     * Creating an instance resets both static fields to fresh empty objects, discarding the
     * current login state for every reader.
     */
    public LoginInformation() {
        currentLoginData = new LoginData();
        currentLoginResponse = new LoginResponse();
    }


}
