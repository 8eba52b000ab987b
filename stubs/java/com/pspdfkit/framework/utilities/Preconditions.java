// Stand-in for the PDF SDK's internal argument checks.
package com.pspdfkit.framework.utilities;

public final class Preconditions {
    private Preconditions() { }

    public static <T> T requireArgumentNotNull(T value, String name) {
        if (value == null) throw new IllegalArgumentException(name + " may not be null.");
        return value;
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) throw new NullPointerException(name + " may not be null.");
        return value;
    }

    public static <T> T requireNonNull(T value, String name) { return checkNotNull(value, name); }
    public static <T> T checkNotNullWithMessage(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
