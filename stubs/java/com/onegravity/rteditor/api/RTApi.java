/*
 * Stand-in for com.onegravity.rteditor.api.RTApi of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): what an RTManager needs from the app.
 */
package com.onegravity.rteditor.api;

import android.app.Activity;
import android.content.Context;

public class RTApi {

    private final RTProxyImpl proxy;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.proxy = proxy;
    }

    /**
     * The activity for the editor's dialogs (the link dialog).
     */
    public Activity getActivity() {
        return proxy.getActivity();
    }
}
