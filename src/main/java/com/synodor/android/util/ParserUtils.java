package com.synodor.android.util;

import android.text.format.Time;

import java.util.regex.Pattern;

/**
 * Collection of parsing utility methods.
 */
public class ParserUtils {

    /**
     * Applied after lowercasing, so uppercase letters are kept as lowercase. Example: "A+B c"
     * becomes "aplusbc".
     */
    private static final Pattern sSanitizePattern = Pattern.compile("[^a-z0-9-_]");

    /**
     * A single instance is reused by every parseTime call, so parseTime must be called from one
     * thread at a time.
     */
    private static final Time sTime = new Time();

    /**
     * Sanitize the ID given. IDs may only contain characters [a-z0-9-_]. We
     * allow '+' just long enough to replace it with the string "plus".
     *
     * @param rawId The raw ID to sanitize.
     */
    public static String sanitizeId(String rawId) {
        if (rawId == null) {
            return null;
        }
        return sSanitizePattern.matcher(rawId.replace("+", "plus").toLowerCase())
                .replaceAll("");
    }

    /**
     * Parse a time string in RFC3339 format.
     */
    public static long parseTime(String time) {
        sTime.parse3339(time);
        return sTime.toMillis(false /* use isDst */);
    }

}
