// Stand-in for the PDF SDK's com.pspdfkit.annotations.CircleAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class CircleAnnotation extends ShapeAnnotation {
    public CircleAnnotation(int pageIndex, RectF rect) { super(AnnotationType.CIRCLE, pageIndex, rect); }
}
