/*
 * Contract for a page tool that is attached to a page view, started and stopped, fed touches and
 * view matrices, drawn on a canvas, and asked for its type.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.framework.views.page.PageChildView;

public interface InteractionHandler {
    AnnotationToolType getType();

    boolean isBlocking();

    void onDraw(Canvas canvas);

    void onPageAttached(PageChildView view);

    boolean onStart();

    boolean onStop();

    void onTransform(Matrix matrix);

    boolean onTouchEvent(MotionEvent motionEvent);
}
