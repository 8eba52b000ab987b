// Stand-in for the PDF SDK's native binding NativeAnnotationManager: the engine's annotation store. The engine is absent, so it finds nothing.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

public class NativeAnnotationManager {
    public byte[] getProperties(NativeAnnotation annotation) { return new byte[0]; }

    public NativeAnnotationPager filterAndSortAnnotationsAtPdfRect(java.util.List<NativeAnnotation> annotations, RectF rect, NativeAnnotationHitDetectionOptions options) {
        return new NativeAnnotationPager();
    }
}
