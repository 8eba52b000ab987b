package com.synodor.android.util;

import java.util.UUID;

public class IdsGenerator
{
    // Characters used to generate ids
    static String charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567";

    /**
     * Hashes 30 randomly picked character codes into a non-negative int spread over the whole
     * positive range.
     */
    public static int generateUniqueId() {
        int answer = 0;
        // Hash of 30 randomly picked characters
        for (int i = 0, length = charset.length(); 30 > i; ++i) {
            // Math.random() is below 1, so the index stays under length.
            int number = (int) (Math.random()*length);
            answer = answer * 31 + charset.charAt(number);
        }
        return answer & Integer.MAX_VALUE;
    }

    public static String getGuid() {
        return java.util.UUID.randomUUID().toString();
    }
}
