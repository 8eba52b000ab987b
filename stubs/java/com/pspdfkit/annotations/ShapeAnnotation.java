// Stand-in for the PDF SDK's com.pspdfkit.annotations.ShapeAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public abstract class ShapeAnnotation extends Annotation {
    protected ShapeAnnotation(AnnotationType type, int pageIndex) { super(type, pageIndex); }

    protected ShapeAnnotation(AnnotationType type, int pageIndex, RectF rect) {
        super(type, pageIndex);
        setBoundingBox(rect);
    }
}
