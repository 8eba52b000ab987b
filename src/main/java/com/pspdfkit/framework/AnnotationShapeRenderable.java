/*
 * Declares hit testing for annotation shapes on top of RenderableShape; hitTest is a default
 * method that forwards to isHitWithin with the strict flag set to true.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationShapeRenderable extends RenderableShape {

    default public boolean hitTest(Annotation annotation, Matrix matrix, float scale) {
        return isHitWithin(annotation, matrix, scale, true);
    }

    Annotation findAnnotation(int index, Matrix matrix, float scale);

    boolean isHit(Annotation annotation, Matrix matrix, float scale);

    boolean isHitWithin(Annotation annotation, Matrix matrix, float scale, boolean strict);
}
