/*
 * Holds one constant; the private constructor blocks instantiation.
 */
package com.synodor.android.util;

public abstract class PushNotificationConstants {

    public static final int INBOX_LIMIT = 7;

    private PushNotificationConstants() {
    }

}
