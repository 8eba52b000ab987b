// Stand-in for the PDF SDK's internal PropertyConverter: turns the engine's stored codes into the public enum types.
package com.pspdfkit.framework;

import java.util.EnumSet;

public final class PropertyConverter {
    private PropertyConverter() { }

    /** The constant with the given ordinal, or null. */
    public static <T extends Enum<T>> T convert(int code, Class<T> type) {
        T[] values = type.getEnumConstants();
        return code >= 0 && code < values.length ? values[code] : null;
    }

    /** The constants whose bits are set; the empty value, if given, stands for no bits. */
    public static <T extends Enum<T>> EnumSet<T> convert(int bits, Class<T> type, T empty) {
        EnumSet<T> set = EnumSet.noneOf(type);
        for (T value : type.getEnumConstants()) {
            if (value != empty && (bits & (1 << value.ordinal())) != 0) set.add(value);
        }
        return set;
    }

    /** Engine structs have no public form without the engine; they pass through. */
    public static Object convert(Object nativeValue) { return nativeValue; }
}
