// Stand-in for the PDF SDK's com.pspdfkit.utils.FreeTextAnnotationUtils.
package com.pspdfkit.utils;

public final class FreeTextAnnotationUtils {
    private FreeTextAnnotationUtils() { }

    public enum ScaleMode { SCALE }
}
