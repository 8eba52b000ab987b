// Stand-in for the PDF SDK's native binding NativeDateUtilities: converts between dates and PDF date strings (D:YYYYMMDDHHmmSS).
package com.pspdfkit.framework.jni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class NativeDateUtilities {
    private NativeDateUtilities() { }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("'D:'yyyyMMddHHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String pdfDateToString(Date date) { return date == null ? null : format().format(date); }

    public static Date stringToPdfDate(String value) {
        if (value == null) return null;
        try {
            String digits = value.startsWith("D:") ? value.substring(2) : value;
            digits = (digits.replaceAll("[^0-9]", "") + "00000000000000").substring(0, 14);
            return format().parse("D:" + digits + "Z");
        } catch (ParseException e) {
            return null;
        }
    }
}
