/*
 * Builds a new video-call room address by putting a random 16-character key into a fixed URL
 * pattern.
 */
package com.synodor.xmpp.chat.manager;

import java.security.SecureRandom;
import java.util.Random;

public class RoomVideoCallHelper {

    private static final String VIDEO_CALL_PREFIX = "https://room.co/#/convo-%s";
    private static final int KEY_LENGTH = 16;

    public static String getNewVideoCallURL() {
        return String.format(VIDEO_CALL_PREFIX, getRoomKey());
    }

    /**
     * Each character is drawn with SecureRandom from 36 lowercase letters and digits, which gives
     * 36^16 possible keys.
     */
    private static String getRoomKey() {
        String alphaNumeric = "abcdefghijklmnopqrstuvwxyz" + "0123456789";
        StringBuilder sb = new StringBuilder(KEY_LENGTH);
        Random rnd = new SecureRandom();
        for (int i = 0; i < KEY_LENGTH; i++)
            sb.append(alphaNumeric.charAt(rnd.nextInt(alphaNumeric.length())));
        return sb.toString();
    }
}
