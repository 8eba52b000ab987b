package com.synodor.android.util;

public class LogUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Android log tags are limited to 23 characters, so longer class names are cut.
     */
    public static String makeLogTag(Class cls) {
        String name = cls.getSimpleName();
        return name.length() > MAX_LOG_TAG_LENGTH ? name.substring(0, MAX_LOG_TAG_LENGTH) : name;
    }
}
