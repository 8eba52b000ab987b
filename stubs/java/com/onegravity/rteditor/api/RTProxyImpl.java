/*
 * Stand-in for com.onegravity.rteditor.api.RTProxyImpl of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): the activity the editor opens its dialogs in.
 */
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {

    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
