package com.synodor.android.util;

public class StringUtils {

    /**
     * concatenates two String arrays, which are not necessarily unique
     */
    public static String[] concat(String[] strings, String[] j) {
        // Either array null throws NullPointerException. The result holds strings, then j.
        int aLen = strings.length;
        int bLen = j.length;
        String[] c = new String[aLen+bLen];
        System.arraycopy(strings, 0, c, 0, aLen);
        System.arraycopy(j, 0, c, aLen, bLen);
        return c;
    }
}
