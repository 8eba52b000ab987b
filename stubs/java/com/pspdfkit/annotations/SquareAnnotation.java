// Stand-in for the PDF SDK's com.pspdfkit.annotations.SquareAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class SquareAnnotation extends ShapeAnnotation {
    public SquareAnnotation(int pageIndex, RectF rect) { super(AnnotationType.SQUARE, pageIndex, rect); }
}
