package com.synodor.android.util;

import java.util.UUID;

public class IdsGenerator
{
    // Characters used to generate ids
    static String charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567";

    /**
     * The sum of 30 character codes always lies between 1440 ('0' times 30) and 3660 ('z' times
     * 30).
     */
    public static int generateUniqueId() {
        int answer = 0;
        // Sum of 30 randomly picked characters
        for (int i = 0, length = charset.length(); 30 > i; ++i) {
            // Math.random() is below 1, so the index stays under length.
            int number = (int) (Math.random()*length);
            answer+= charset.charAt(number);
        }
        return answer;
    }

    public static String getGuid() {
        return java.util.UUID.randomUUID().toString();
    }
}
