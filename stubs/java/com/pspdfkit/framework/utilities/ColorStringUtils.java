// Stand-in for the PDF SDK's internal ColorStringUtils.
package com.pspdfkit.framework.utilities;

import android.text.InputFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ColorStringUtils {
    private ColorStringUtils() { }

    public static String toHexString(int color, boolean withAlpha, boolean withHash) {
        String hex = withAlpha ? String.format("%08X", color) : String.format("%06X", color & 0xFFFFFF);
        return withHash ? "#" + hex : hex;
    }

    public static InputFilter createInputFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder out = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.digit(c, 16) >= 0 || c == '#') out.append(c);
            }
            return out.length() == end - start ? null : out;
        };
    }

    /** Joins the non-empty parts with the separator. */
    public static String join(String separator, String... parts) {
        List<String> kept = new ArrayList<>();
        for (String part : parts) if (!TextUtils.isEmpty(part)) kept.add(part);
        return TextUtils.join(separator, kept);
    }
}
