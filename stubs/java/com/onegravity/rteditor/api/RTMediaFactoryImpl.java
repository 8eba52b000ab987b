/*
 * Stand-in for com.onegravity.rteditor.api.RTMediaFactoryImpl of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"). The library stores pictures put into the text
 * through it; the app's editors take no pictures, so nothing is stored.
 */
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTMediaFactoryImpl {

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }
}
