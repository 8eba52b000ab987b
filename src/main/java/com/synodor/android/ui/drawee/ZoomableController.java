package com.synodor.android.ui.drawee;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Zoom, pan and fling of a drawable in a view, driven by the view's touch events. The view draws
 * with {@link #getTransform()} and is told of changes through {@link Listener}.
 */
public interface ZoomableController {

    /**
     * Told each time the transform changes, so the view can redraw.
     */
    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setListener(Listener listener);

    float getScaleFactor();

    boolean isIdentity();

    Matrix getTransform();

    void setImageBounds(RectF imageBounds);

    void setViewBounds(RectF viewBounds);

    boolean onTouchEvent(MotionEvent event);

    /**
     * Whether the image edge on the swipe's side already touches the view edge.
     */
    boolean isAtMaxBounds(boolean isLeftSwipe);

    void resetZoom();

    void setBaseScale(float scaleToFit, float pivotX, float pivotY);
}
