// Stand-in for the PDF SDK's internal FileUtils.
package com.pspdfkit.framework.utilities;

public final class FileUtils {
    private FileUtils() { }

    public static String sanitizeFileName(String name) { return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_"); }
}
