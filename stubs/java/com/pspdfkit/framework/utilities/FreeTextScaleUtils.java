// Stand-in for the PDF SDK's internal free-text callout scaling; callout geometry comes from the renderer, so nothing is moved.
package com.pspdfkit.framework.utilities;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.utils.FreeTextAnnotationUtils.ScaleMode;
import com.pspdfkit.utils.Size;

public final class FreeTextScaleUtils {
    private FreeTextScaleUtils() { }

    public static void refreshCallout(FreeTextAnnotation annotation) { }
    public static void scaleCallout(FreeTextAnnotation annotation, Size pageSize, ScaleMode boundsMode, ScaleMode textMode) { }
}
