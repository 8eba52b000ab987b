/*
 * Turns touch gestures into a Matrix that places the image bounds inside the view, keeps that
 * matrix within scale and translation limits, and drives animated zooms and flings. Touch events
 * go to the gesture detector, which calls back here. onGestureBegin snapshots the active
 * transform, and each onGestureUpdate rebuilds it from that snapshot, clamps it and publishes it
 * through onTransformChanged. Double taps, resetZoom and autoZoom post an AutoRunnableZoom that
 * changes mActiveTransform frame by frame; a fling posts a Fling runnable driven by a scroller.
 * All paths change the same mActiveTransform and share the mTempValues scratch array, and the
 * isZooming flag blocks new animated zooms while one runs.
 */
package com.synodor.android.ui.drawee;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.synodor.android.ui.AbstractAnimatedZoomableController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Default implementation of ZoomableController.
 * <p>
 * The gesture transform is calculated in the {@link #calculateGestureTransform} method, starting
 * from the transform stored when the gesture began. The active transform is kept in
 * {@link #mActiveTransform}. The gesture components can be accessed through
 * {@link #mGestureDetector}.
 * <p>
 * The default implementation comes with certain limits (such as scaling limit, and translation
 * limit).
 */
public class DefaultZoomableController
        implements ZoomableController, TransformGestureDetector.Listener {

    /**
     * Step used to build the BIGGER and SMALLER constants in AutoRunnableZoom, which only serve
     * there as zoom-direction markers.
     */
    public static final float ZOOM_ANIM_JUMP = 0.07f;
    /**
     * Current fling animation; any new touch or fling cancels it.
     */
    private Fling fling;
    /**
     * Unit square used as the source rectangle when building the image-relative to view-absolute
     * matrix.
     */
    private static final RectF IDENTITY_RECT = new RectF(0, 0, 1, 1);

    private State state;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LimitFlag {
    }

    /**
     * Bit flags for the limitTypes arguments, tested with shouldLimit; LIMIT_ALL combines all
     * three.
     */
    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_TRANSLATION_X = 0x1;
    public static final int LIMIT_TRANSLATION_Y = 0x2;
    public static final int LIMIT_SCALE = 0x4;
    public static final int LIMIT_ALL = LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y |
            LIMIT_SCALE;

    private static final Class<?> TAG = DefaultZoomableController.class;
    protected ZoomableDraweeView imageView;
    private PointF imageCenter;
    protected RectF translateBound;
    protected RectF marginsRect;

    private ZoomableController.Listener mListener = null;

    private boolean mIsEnabled = false;
    private boolean mIsRotationEnabled = false;
    private boolean mIsScaleEnabled = true;
    private boolean mIsTranslationEnabled = true;

    /**
     * Last per-gesture scale reported by the detector, stored by onScale on each scaling update.
     */
    public float scaleX;
    public float scaleY;

    /**
     * Lower scale limit, also the target when a double tap or resetZoom zooms out; setBaseScale
     * overwrites it.
     */
    public float mMinScaleFactor = 1.0f;
    public float mDoubleTapScaleFactor = 3.0f;
    /**
     * Upper scale limit for gestures and limitScale(Matrix, ...).
     */
    public float mMaxScaleFactor = 120.0f;
    /**
     * Upper limit for animated zooms; AutoRunnableZoom clamps its target and final scale with
     * this, not with mMaxScaleFactor.
     */
    public float mMaxAutoZoomScaleFactor = 120.0f;

    public final RectF mViewBounds = new RectF();

    public final RectF mImageBounds = new RectF();

    /**
     * Image bounds mapped through mActiveTransform. onTransformChanged, getCurrentImageBounds and
     * isAtMaxBounds recompute it, so it is only as fresh as the last of those calls.
     */
    public final RectF mTransformedImageBounds = new RectF();

    /**
     * Snapshot of the active transform taken when a gesture begins; each gesture update starts
     * again from it.
     */
    private final Matrix mPreviousTransform = new Matrix();

    public final Matrix mActiveTransform = new Matrix();

    private final Matrix mActiveTransformInverse = new Matrix();

    /**
     * Scratch array of nine floats shared by the point mappers, getMatrixScaleFactor and
     * isMatrixIdentity, so its contents are only valid until the next such call.
     */
    private final float[] mTempValues = new float[9];
    private final RectF mTempRect = new RectF();
    private final PointF mTempPoint1 = new PointF();
    private final PointF mTempPoint2 = new PointF();

    private TransformGestureDetector mGestureDetector;


    /**
     * Builds a detector from the view's context and wires it to a new controller for that view.
     */
    public static DefaultZoomableController newInstance(ZoomableDraweeView view) {
        return new DefaultZoomableController(TransformGestureDetector.newInstance(view.getContext()), view);
    }

    public DefaultZoomableController(TransformGestureDetector gestureDetector, ZoomableDraweeView image) {
        mGestureDetector = gestureDetector;
        // Registers this controller for the detector's begin, update, end, double-tap and fling
        // callbacks.
        mGestureDetector.setListener(this);
        imageView = image;
    }

    @Override
    public void setListener(ZoomableController.Listener listener) {
        mListener = listener;
    }

    /**
     * Clears detector state and both matrices, then refreshes the transformed bounds and notifies
     * the listener if enabled.
     */
    public void reset() {
        mGestureDetector.reset();
        mPreviousTransform.reset();
        mActiveTransform.reset();
        onTransformChanged();
    }


    @Override
    public void setEnabled(boolean enabled) {
        // The flag is set before reset runs, so disabling resets without notifying the listener,
        // because onTransformChanged checks isEnabled.
        mIsEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    public PointF getImageCenter() {
        return imageCenter;
    }

    public RectF getTranslateBound() {
        return translateBound;
    }

    public void setTranslateBound(RectF translateBound) {
        this.translateBound = translateBound;
    }

    public boolean isEnableDoubleTapToZoom() {
        return enableDoubleTapToZoom;
    }

    public void setEnableDoubleTapToZoom(boolean enableDoubleTapToZoom) {
        this.enableDoubleTapToZoom = enableDoubleTapToZoom;
    }

    /**
     * Returns whether this zoome controller is enabled or not.
     */
    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Sets whether rotation is enabled or not.
     * Note: rotation is disabled by default.
     */
    public void setRotationEnabled(boolean enabled) {
        mIsRotationEnabled = enabled;
    }

    /**
     * Gets whether rotation is enabled or not.
     * Default value is false.
     */
    public boolean isRotationEnabled() {
        return mIsRotationEnabled;
    }

    /**
     * Sets whether scaling is enabled or not.
     * Note: scaling is enabled by default.
     */
    public void setScaleEnabled(boolean enabled) {
        mIsScaleEnabled = enabled;
    }

    /**
     * Gets whether scaling is enabled or not.
     * Default value is true.
     */
    public boolean isScaleEnabled() {
        return mIsScaleEnabled;
    }

    /**
     * Sets whether translation is enabled or not.
     */
    public void setTranslationEnabled(boolean enabled) {
        mIsTranslationEnabled = enabled;
    }

    /**
     * Gets whether translation is enabled or not.
     * Default value is true.
     */
    public boolean isTranslationEnabled() {
        return mIsTranslationEnabled;
    }

    /**
     * @param min minimum scaling factor allowed.
     */
    public void setMinScaleFactor(float min) {
        mMinScaleFactor = min;
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    /**
     * @param max maximum scaling factor allowed.
     */
    public void setMaxScaleFactor(float max) {
        mMaxScaleFactor = max;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    /**
     * @return the scale factor of the current transformation
     */
    @Override
    public float getScaleFactor() {
        return getMatrixScaleFactor(mActiveTransform);
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        // The copy is skipped when the bounds are equal; mTransformedImageBounds is not refreshed
        // here and stays stale until the next transform change.
        if (!imageBounds.equals(mImageBounds)) {
            mImageBounds.set(imageBounds);
        }
    }

    /**
     * @return bounds of the underlying image
     */
    public RectF getImageBounds() {
        return mImageBounds;
    }

    /**
     * Gets the transformation bounds in view absolute coordinates.
     */
    private RectF getTransformedImageBounds() {
        return mTransformedImageBounds;
    }

    /**
     * @param viewBounds bounds of the view (view absolute)
     */
    @Override
    public void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    /**
     * @return bounds of the view (view absolute)
     */
    public RectF getViewBounds() {
        return mViewBounds;
    }

    @Override
    public boolean isIdentity() {
        // Treats the transform as identity when every entry is within 0.001 of the identity
        // matrix.
        return isMatrixIdentity(mActiveTransform, 1e-3f);
    }

    /**
     * @param outTransform the image to view (image relative -> view absolute) transform
     */
    public void getImageRelativeToViewAbsoluteTransform(Matrix outTransform) {
        // Maps the unit square onto mTransformedImageBounds, so image-relative (0,0) and (1,1)
        // land on the transformed top-left and bottom-right corners. This relies on those bounds
        // having been refreshed after the last transform change.
        outTransform.setRectToRect(
                IDENTITY_RECT,
                mTransformedImageBounds,
                Matrix.ScaleToFit.FILL);
    }

    /**
     * Converts a view-absolute point to image-relative coordinates: undo the active transform,
     * then normalize against mImageBounds. A fresh PointF is returned because the scratch array is
     * reused by later calls.
     */
    public PointF mapViewToImage(PointF viewPoint) {
        final float[] points = mTempValues;
        points[0] = viewPoint.x;
        points[1] = viewPoint.y;
        mActiveTransform.invert(mActiveTransformInverse);
        mActiveTransformInverse.mapPoints(points, 0, points, 0, 1);
        mapAbsoluteToRelative(points, points, 1);
        return new PointF(points[0], points[1]);
    }

    /**
     * Reverse of mapViewToImage: expand the relative point into image-absolute coordinates, then
     * apply the active transform.
     */
    public PointF mapImageToView(PointF imagePoint) {
        final float[] points = mTempValues;
        points[0] = imagePoint.x;
        points[1] = imagePoint.y;
        mapRelativeToAbsolute(points, points, 1);
        mActiveTransform.mapPoints(points, 0, points, 0, 1);
        return new PointF(points[0], points[1]);
    }

    /**
     * Normalizes against mImageBounds; with image bounds 100..300 horizontally, x = 200 becomes
     * (200 - 100) / 200 = 0.5. Zero width or height gives infinity or NaN.
     */
    private void mapAbsoluteToRelative(float[] destPoints, float[] sourcePoints, int numPoints) {
        for (int i = 0; i < numPoints; i++) {
            destPoints[2 * i + 0] = (sourcePoints[2 * i + 0] - mImageBounds.left) / mImageBounds.width();
            destPoints[2 * i + 1] = (sourcePoints[2 * i + 1] - mImageBounds.top) / mImageBounds.height();
        }
    }

    private void mapRelativeToAbsolute(float[] destPoints, float[] sourcePoints, int numPoints) {
        for (int i = 0; i < numPoints; i++) {
            destPoints[2 * i + 0] = sourcePoints[2 * i + 0] * mImageBounds.width() + mImageBounds.left;
            destPoints[2 * i + 1] = sourcePoints[2 * i + 1] * mImageBounds.height() + mImageBounds.top;
        }
    }

    /**
     * Replaces the active transform with a zoom about an image-relative point, clamped with all
     * limits, then publishes it.
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint) {
        calculateZoomToPointTransform(mActiveTransform, scale, imagePoint, viewPoint, LIMIT_ALL);
        onTransformChanged();
    }

    /**
     * @return true if the transform had to be corrected by the limits, false otherwise
     */
    protected boolean calculateZoomToPointTransform(
            Matrix outTransform,
            float scale,
            PointF imagePoint,
            PointF viewPoint,
            @LimitFlag int limitTypes) {
        // Converts the image-relative anchor into image-absolute coordinates. With image bounds
        // (0,0,1000,500), the anchor (0.5,0.5) becomes (500,250).
        final float[] viewAbsolute = mTempValues;
        viewAbsolute[0] = imagePoint.x;
        viewAbsolute[1] = imagePoint.y;
        mapRelativeToAbsolute(viewAbsolute, viewAbsolute, 1);
        final float viewAbsoluteX = viewAbsolute[0];
        final float viewAbsoluteY = viewAbsolute[1];

        // Shift that carries the anchor to viewPoint after scaling. For a view point of (400,300)
        // and an anchor at (500,250) this is (-100,50).
        final float offsetX = viewPoint.x - viewAbsoluteX;
        final float offsetY = viewPoint.y - viewAbsoluteY;
        // setScale discards any earlier translation or rotation in outTransform, so the result
        // depends only on the arguments.
        outTransform.setScale(scale, scale, viewAbsoluteX, viewAbsoluteY);

        // Scale is clamped about the anchor before the shift, so the anchor stays fixed while the
        // scale is corrected and still ends on viewPoint.
        boolean transformCorrected = limitScale(outTransform, viewAbsoluteX, viewAbsoluteY, limitTypes);
        outTransform.postTranslate(offsetX, offsetY);
        // Non-short-circuit OR ensures limitTranslation always runs even when the scale was
        // already corrected.
        transformCorrected = limitTranslation(outTransform, limitTypes) | transformCorrected;
        return transformCorrected;
    }

    /**
     * Sets the current image transformation.
     */
    public void setTransform(Matrix newTransform) {
        mActiveTransform.set(newTransform);
        onTransformChanged();
    }

    /**
     * Gets the gesture detector associated with this controller.
     */
    protected TransformGestureDetector getDetector() {
        return mGestureDetector;
    }

    /**
     * Gets the current image transformation.
     */
    @Override
    public Matrix getTransform() {
        return mActiveTransform;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops a running fling, even when the controller is disabled and the event is
        // not consumed.
        if (fling != null) {
            fling.cancelFling();
        }
        if (mIsEnabled) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public TransformGestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    /**
     * True when any bit of flag is set in hint. Passing both translation bits therefore matches if
     * either axis is requested.
     */
    private static boolean shouldLimit(@LimitFlag int hint, @LimitFlag int flag) {
        return (hint & flag) != 0;
    }

    @Override
    public boolean isAtMaxBounds(boolean isLeftSwipe) {
        // Exact comparisons: at scale 1 or at the minimum scale the image counts as being at its
        // bounds for either swipe direction.
        if (getScaleFactor() == 1 || getScaleFactor() == mMinScaleFactor) {
            return true;
        }
        mTransformedImageBounds.set(mImageBounds);
        mActiveTransform.mapRect(mTransformedImageBounds);

        // rOffset is the clamped left edge, not a delta. For a view 1000 wide and an image 1500
        // wide at left -200, the allowed range is -500..0, so rOffset is -200.
        float rOffset = getOffset(mTransformedImageBounds.left, mTransformedImageBounds.width(), mViewBounds.width());

        // Checks whether the right edge is within 4% of the view width from the view's right edge.
        // With width 1500, rOffset -480 and view 1000: 1500 - 480 - 1000 = 20 < 40, so this branch
        // is true for a non-left swipe and the next branch gives false for a left swipe.
        if (mTransformedImageBounds.width() + rOffset - mViewBounds.width() < (mViewBounds.width() * 0.04f) && !isLeftSwipe) {
            return true;
        } else if (mTransformedImageBounds.width() + rOffset - mViewBounds.width() < (mViewBounds.width() * 0.04f) && isLeftSwipe) {
            return false;
        } else if (Math.abs(rOffset) < (mViewBounds.width() * 0.04f) && !isLeftSwipe) {
            return false;
        } else if (Math.abs(rOffset) < (mViewBounds.width() * 0.04f) && isLeftSwipe) {
            return true;
        }
        return false;
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        // Later updates rebuild the transform from this snapshot, because the detector's values
        // are measured from the start of the gesture.
        mPreviousTransform.set(mActiveTransform);
    }

    @Override
    public void onGestureUpdate(TransformGestureDetector detector) {
        // Rebuilds the active transform in place; when limits had to correct it, the detector's
        // gesture is restarted.
        final boolean wasTransformCorrected = calculateGestureTransform(
                mActiveTransform, LIMIT_ALL);
        onTransformChanged();
        if (wasTransformCorrected) {
            mGestureDetector.restartGesture();
        }
    }

    @Override
    public void onGestureEnd(TransformGestureDetector detector) {

    }


    /**
     * @return true if the transform had to be corrected by the limits, false otherwise
     */
    protected boolean calculateGestureTransform(
            Matrix outTransform,
            @LimitFlag int limitTypes) {
        TransformGestureDetector detector = mGestureDetector;
        // Always starts from the snapshot, so repeated updates do not compound.
        outTransform.set(mPreviousTransform);
        if (mIsRotationEnabled) {
            // Converts the detector's rotation to degrees for postRotate.
            float angle = detector.getRotation() * (57.2957795f); // 180 / Pi
            outTransform.postRotate(angle, detector.getPivotX(), detector.getPivotY());
        }
        if (mIsScaleEnabled) {
            float scale = detector.getScale();
            outTransform.postScale(scale, scale, detector.getPivotX(), detector.getPivotY());
            // Records the raw detector scale before any clamping.
            onScale(scale, scale);
        }
        // Order matters: rotate and scale about the pivot, clamp the scale about the same pivot,
        // then translate and clamp the translation. Clamping the scale after translating would
        // move the image off the pivot.
        boolean transformCorrected = limitScale(outTransform, detector.getPivotX(), detector.getPivotY(), limitTypes);
        if (mIsTranslationEnabled) {
            outTransform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        }
        transformCorrected = limitTranslation(outTransform, limitTypes) | transformCorrected;
        return transformCorrected;
    }

    public void onScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Calls the transformation listener, if set, to notify of the change.
     */
    private void onTransformChanged() {
        // Refreshes mTransformedImageBounds on every change; the listener is only told while the
        // controller is enabled.
        mActiveTransform.mapRect(mTransformedImageBounds, mImageBounds);
        if (mListener != null && isEnabled()) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    /**
     * Limits the scaling factor of the transform in {@param matrix} if necessary.
     *
     * @return true if the matrix was changed, false otherwise
     */
    private boolean limitScale(Matrix matrix, float pivotX, float pivotY, @LimitFlag int limitTypes) {
        // Reads only the MSCALE_X entry as the scale. A value of 150 with max 120 posts a factor
        // of 120 / 150 = 0.8 about the pivot.
        if (!shouldLimit(limitTypes, LIMIT_SCALE)) {
            return false;
        }
        float currentScale = getMatrixScaleFactor(matrix);
        float targetScale = limit(currentScale, mMinScaleFactor, mMaxScaleFactor);
        if (targetScale != currentScale) {
            float scale = targetScale / currentScale;
            matrix.postScale(scale, scale, pivotX, pivotY);
            return true;
        }
        return false;
    }

    /**
     * Set when an AutoRunnableZoom is constructed and cleared when its last frame runs; new
     * double-tap zooms and autoZoom calls are ignored while it is set.
     */
    private boolean isZooming = false;
    private boolean enableDoubleTapToZoom = true;

    @Override
    public void onDoubleTap(TransformGestureDetector detector) {
        Log.v("DefaultZoomable", "onDoubleTap isZooming : " + isZooming);
        // Ignored while an animated zoom is running or when double-tap zoom is off.
        if (!isZooming && enableDoubleTapToZoom) {
            if (mIsScaleEnabled) {
                // Toggles: above the minimum scale it zooms back out to the minimum, otherwise it
                // zooms in to the double-tap scale.
                float targetScale = getScaleFactor() > mMinScaleFactor ?
                        mMinScaleFactor : mDoubleTapScaleFactor;
                AutoRunnableZoom run = createAutoRunnableZoom(targetScale, detector.getDblTapX(), detector.getDblTapY(), getZoomListener(), true);
                // The animation starts on a later pass of the view's message queue, while the
                // clamp below runs immediately on the current transform.
                imageView.post(run);
            }
            // Keeps the current transform between the minimum and maximum scale around the tap
            // point before the listener is told.
            limitScale(detector.getDblTapX(), detector.getDblTapY(), mMinScaleFactor, mMaxScaleFactor);
            if (mListener != null) {
                mListener.onTransformChanged(mActiveTransform);
            }
        }
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (fling != null) {
            fling.cancelFling();
        }
        // Velocities are truncated to int pixels per second for the scroller.
        fling = new Fling((int) velocityX, (int) velocityY);
        compatPostOnAnimation(fling);
    }

    /**
     * Factory hook so subclasses can supply their own animated-zoom runnable.
     */
    protected AutoRunnableZoom createAutoRunnableZoom(float targetScale, float x, float y, ZoomListener zoomListener, boolean limitTranslation) {
        return new AutoRunnableZoom(targetScale, x, y, zoomListener, limitTranslation);
    }

    /**
     * Listener handed to double-tap zooms; subclasses can override it to observe those zooms.
     */
    protected ZoomListener getZoomListener() {
        return null;
    }

    @Override
    public void resetZoom() {
        if (mIsScaleEnabled) {
            // The posted runnable creates the animation and runs its first frame at once. When it
            // finishes, translateBound is cleared and translation is clamped to the view.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    RectF transformedImageBounds = getCurrentImageBounds();
                    ZoomListener imageZoomListener = new ZoomListener() {
                        @Override
                        public void onZoomEnd(Matrix transform, float zoomScale, float limitScale, float scaleFactor, float focusX, float focusY) {
                            resetTranslationBounds();
                            limitTranslation();
                        }

                        @Override
                        public void onZoom(RectF bounds, Matrix transform, float zoomScale, float limitScale, float scaleFactor, float focusX, float focusY, float x) {

                        }
                    };
                    // Translation limiting is turned off during this animation; the end callback
                    // applies it.
                    AutoRunnableZoom run = createAutoRunnableZoom(mMinScaleFactor, transformedImageBounds.centerX(), transformedImageBounds.centerY(), imageZoomListener, false);
                    run.run();
                }
            });
        }

        // Runs right away, before the posted animation: clamps the scale about the current image
        // center, pulls the image back into bounds and notifies the listener.
        limitScale(getCurrentImageBounds().centerX(), getCurrentImageBounds().centerY(), mMinScaleFactor, mMaxScaleFactor);
        limitTranslation();
        if (mListener != null) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    /**
     * Clamps the active transform's scale into [min, max] about the pivot. For example, current
     * 0.25 with min 0.5 posts a factor of 2. Both checks use the scale read on entry.
     */
    private void limitScale(float pivotX, float pivotY, float min, float max) {
        float currentScale = getScaleFactor();
        if (currentScale < min) {
            float scale = min / currentScale;
            mActiveTransform.postScale(scale, scale, pivotX, pivotY);
        }
        if (currentScale > max) {
            float scale = max / currentScale;
            mActiveTransform.postScale(scale, scale, pivotX, pivotY);
        }
    }

    /**
     * Sets the minimum scale factor and, unless a zoom animation is running, applies it around
     * the given pivot (or the image center when both pivot coordinates are 0).
     */
    @Override
    public void setBaseScale(float scaleToFit, float pivotX, float pivotY) {
        // The double-tap scale always follows as three times the new minimum.
        mMinScaleFactor = scaleToFit;
        mDoubleTapScaleFactor = scaleToFit * 3f;

        // A pivot of exactly (0,0) means zoom about the center of the current image bounds.
        if (pivotX == 0 && pivotY == 0) {
            RectF transformedImageBounds = getCurrentImageBounds();
            pivotX = transformedImageBounds.centerX();
            pivotY = transformedImageBounds.centerY();
        }
        if (!isZooming) {
            if (mIsScaleEnabled) {
                // Multiplies the current scale by the new minimum. From scale 1, a scaleToFit of
                // 0.5 gives 0.5; a second call from 0.5 gives 0.25, which the limitScale call
                // below brings back to 0.5.
                mActiveTransform.postScale(mMinScaleFactor, mMinScaleFactor, pivotX, pivotY);
                imageView.invalidate();
                onGestureEnd(mGestureDetector);
            }
            // This clamp pivots on the detector's last double-tap coordinates, not on the pivot
            // used above.
            limitScale(mGestureDetector.getDblTapX(), mGestureDetector.getDblTapY(), mMinScaleFactor, mMaxScaleFactor);
            if (mListener != null) {
                mListener.onTransformChanged(mActiveTransform);
            }
        }
    }

    /**
     * Callbacks from AutoRunnableZoom: onZoom after each scaling frame, with the animation
     * progress as its last argument, and onZoomEnd after the final snap to the target scale.
     */
    public interface ZoomListener {
        void onZoomEnd(Matrix transform, float zoomScale, float limitScale, float scaleFactor, float focusX, float focusY);

        void onZoom(RectF bounds, Matrix transform, float zoomScale, float limitScale, float scaleFactor, float focusX, float focusY, float x);
    }


    /**
     * Shifts the active transform so the image-relative point lands on the view center; no limits
     * are applied before the listener is told.
     */
    public void translateImageRelativePointToCenter(PointF point) {
        final RectF transformedImageBounds = mTempRect;
        transformedImageBounds.set(mImageBounds);
        mActiveTransform.mapRect(transformedImageBounds);

        PointF absolute = mapImageToView(point);
        float rx = mViewBounds.centerX() - absolute.x;
        float ry = mViewBounds.centerY() - absolute.y;
        mActiveTransform.postTranslate(rx, ry);
        onTransformChanged();
    }

    /**
     * Returns true only when a shift was posted to the matrix. Limits go to translateBound when
     * set, otherwise to the view bounds.
     */
    protected boolean limitTranslation(Matrix matrix, @LimitFlag int limitTypes) {

        if (!shouldLimit(limitTypes, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y)) {
            return false;
        }

        RectF bounds = translateBound != null ? translateBound : mViewBounds;
        RectF transformedImageBounds = mTempRect;
        transformedImageBounds.set(mImageBounds);
        matrix.mapRect(transformedImageBounds);

        float offsetLeft = 0;
        if (shouldLimit(limitTypes, LIMIT_TRANSLATION_X)) {
            // Passes the untransformed image center as the centering target for an image that is
            // small compared with the bounds.
            offsetLeft = getOffset(
                    transformedImageBounds.left,
                    transformedImageBounds.right,

                    bounds.left,
                    bounds.right,

                    mImageBounds.centerX());
        }
        float offsetTop = 0;
        if (shouldLimit(limitTypes, LIMIT_TRANSLATION_Y)) {
            offsetTop = getOffset(
                    transformedImageBounds.top,
                    transformedImageBounds.bottom,

                    bounds.top,
                    bounds.bottom,
                    mImageBounds.centerY());
        }
        if (offsetLeft != 0 || offsetTop != 0) {
            matrix.postTranslate(offsetLeft, offsetTop);
            return true;
        }
        return false;
    }

    /**
     * Moves the active transform back into bounds and returns the shift applied, so animations can
     * correct their own tracked positions. It always restarts the detector's gesture, even when
     * the shift is zero.
     */
    protected PointF limitTranslation() {
        float offsetLeft = 0;
        float offsetTop = 0;
        RectF transformedImageBounds = getCurrentImageBounds();

        if (translateBound != null) {
            // With translateBound set, the transformed image corners must cover it. A left edge
            // inside the bound is pulled out to it; otherwise a right edge short of the bound is
            // pushed out to it. The same applies vertically.
            PointF left = mapImageToView(new PointF(0, 0));
            PointF right = mapImageToView(new PointF(1, 1));

            if (left.x > translateBound.left) {
                offsetLeft = translateBound.left - left.x;
            } else if (right.x < translateBound.right) {
                offsetLeft = translateBound.right - right.x;
            }

            if (left.y > translateBound.top) {
                offsetTop = translateBound.top - left.y;
            } else if (right.y < translateBound.bottom) {
                offsetTop = translateBound.bottom - right.y;
            }
        } else {
            // Without translateBound, getOffset returns target edge positions, either centered or
            // clamped, not shifts.
            offsetLeft = getOffset(
                    transformedImageBounds.left,
                    transformedImageBounds.width(),
                    mViewBounds.width());


            offsetTop = getOffset(
                    transformedImageBounds.top,
                    transformedImageBounds.height(),
                    mViewBounds.height());


            // Turns the target positions into shifts. If either axis differs from its target, both
            // are converted, so an axis already in place gets a zero shift.
            if (offsetLeft != transformedImageBounds.left || offsetTop != transformedImageBounds.top) {
                offsetLeft = offsetLeft - transformedImageBounds.left;
                offsetTop = offsetTop - transformedImageBounds.top;
            } else {
                offsetLeft = 0;
                offsetTop = 0;
            }
        }

        mActiveTransform.postTranslate(offsetLeft, offsetTop);
        mGestureDetector.restartGesture();
        return new PointF(offsetLeft, offsetTop);
    }

    /**
     * Returns the shared mTransformedImageBounds after refreshing it, so callers hold an object
     * that later refreshes overwrite.
     */
    public RectF getCurrentImageBounds() {
        RectF transformedImageBounds = mTransformedImageBounds;
        transformedImageBounds.set(mImageBounds);
        mActiveTransform.mapRect(transformedImageBounds);
        return transformedImageBounds;
    }


    /**
     * Returns the shift along one axis. For an image at 100..300 inside bounds 0..1000 with a
     * center of 500: 200 < min(500, 500) * 2, so it returns 500 - 200 = 300 and centers the image
     * on 500. Otherwise a narrower image is snapped to the bound edge on the side of viewCenter,
     * and a wider one has any gap at either edge closed.
     */
    private float getOffset(
            float dAbsoluteLow, float dAbsoluteHigh,
            float transLow, float transHigh,
            float viewCenter) {

        float transWidth = dAbsoluteHigh - dAbsoluteLow;
        float transTargetWidth = transHigh - transLow;


        if (transWidth < Math.min(viewCenter - transLow, transHigh - viewCenter) * 2) {
            return viewCenter - (dAbsoluteHigh + dAbsoluteLow) / 2;
        } else if (transWidth < transTargetWidth) {
            if (viewCenter < (transLow + transHigh) / 2) {
                return transLow - dAbsoluteLow;
            } else {
                return transHigh - dAbsoluteHigh;
            }
        } else if (dAbsoluteLow > transLow) {
            return transLow - dAbsoluteLow;
        } else if (dAbsoluteHigh < transHigh) {
            return transHigh - dAbsoluteHigh;
        }

        return 0;
    }

    /**
     * Returns a target left or top edge. Content smaller than the view gets half the free space,
     * so width 600 in a view of 1000 gives 200. Larger content keeps its edge clamped between
     * viewWidth - width and 0.
     */
    public float getOffset(
            float dAbsoluteLow,
            float dWidth,
            float dViewWidth) {
        float offset = dViewWidth - dWidth;
        return (offset > 0) ? offset / 2 : limit(dAbsoluteLow, offset, 0);
    }

    private float limit(float value, float min, float max) {
        return Math.min(Math.max(min, value), max);
    }

    public void autoZoomToRect(RectF rectToZoom, ZoomListener listener) {
        autoZoomToRect(rectToZoom, listener, true);
    }


    /**
     * Picks the scale that fits the rect inside the view and zooms its center, offset by the
     * image's top-left, to the view center over 300 ms. The cast means this instance must also be
     * an AbstractAnimatedZoomableController, or a ClassCastException is thrown.
     */
    public void autoZoomToRect(RectF rect, ZoomListener zoomListener, boolean run) {
        float scaleX = imageView.getWidth() / rect.width();
        float scaleY = imageView.getHeight() / rect.height();
        float scale = Math.min(scaleX, scaleY);
        PointF centerPoint = new PointF(mImageBounds.left + rect.centerX(), mImageBounds.top + rect.centerY());
        PointF viewCenterPoint = new PointF(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        ((AbstractAnimatedZoomableController) this).zoomToPoint(scale, centerPoint, viewCenterPoint, 0, 300L, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void autoZoom(float targetScale, float centerX, float centerY, ZoomListener zoomListener) {
        autoZoom(targetScale, centerX, centerY, zoomListener, true);
    }

    public void autoZoom(float targetScale, float centerX, float centerY, ZoomListener zoomListener, boolean limitTranslation) {
        // isZooming becomes true when the runnable is created here, before it is posted, so a
        // second call before it runs is ignored.
        if (!isZooming && mIsScaleEnabled) {
            imageView.postDelayed(createAutoRunnableZoom(targetScale, centerX, centerY, zoomListener, limitTranslation), 0);

        }
    }

    /**
     * One animated zoom. Each frame moves the scale linearly from the starting scale to the target
     * over 200 ms and slides the zoom point toward the view center, then reposts itself until both
     * are done.
     */
    protected class AutoRunnableZoom implements Runnable {
        private float x;
        private float y;
        private float mTargetScale;
        private float initialScale;
        private float mTargetScaleDifference;
        private boolean limitTranslation;
        private float interpolatedTime;
        private long animationStartTime;
        private ZoomListener zoomListener;
        private float currentIterationScale;
        /**
         * Total shift that carries the zoom point to the view center, measured on the first frame.
         */
        private PointF distanceFromCenter;
        /**
         * Part of that shift already applied, adjusted when translation limits push back, so each
         * frame applies only the remainder.
         */
        private PointF distanceFromCenterCovered;
        final float BIGGER = 1.00f + ZOOM_ANIM_JUMP;
        final float SMALLER = 1.00f - ZOOM_ANIM_JUMP;

        public AutoRunnableZoom(final float targetScale, final float x, final float y) {
            this(targetScale, x, y, null);
        }

        public AutoRunnableZoom(float targetScale, float x, float y, ZoomListener zoomListener) {
            this(targetScale, x, y, zoomListener, true);
        }

        public AutoRunnableZoom(float targetScale, float x, float y, ZoomListener zoomListener, boolean limitTranslation) {
            this.zoomListener = zoomListener;
            this.limitTranslation = limitTranslation;
            // Clamps the target to [mMinScaleFactor, mMaxAutoZoomScaleFactor] and records the zoom
            // direction from the current scale.
            mTargetScale = Math.max(mMinScaleFactor, Math.min(targetScale, mMaxAutoZoomScaleFactor));
            this.x = x;
            this.y = y;
            float currentScale = getScaleFactor();
            if (currentScale < mTargetScale) {
                currentIterationScale = BIGGER;
            } else {
                currentIterationScale = SMALLER;
            }
            // Blocks double-tap zooms and autoZoom from the moment the animation is created.
            isZooming = true;
        }

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // The first frame fixes the start time and the distance to travel.
            if (animationStartTime == 0) {
                animationStartTime = currentTime;
                measureDistanceFromCenter();
            }
            // Progress from 0 to 1 over 200 ms of wall-clock time.
            interpolatedTime = Math.min(1f, ((float) (currentTime - animationStartTime)) / 200);
            float currentScale = getScaleFactor();
            // The scale span is captured on the first frame; if the start already equals the
            // target it stays 0 and is taken again each frame with the same result.
            if (mTargetScaleDifference == 0f) {
                mTargetScaleDifference = mTargetScale - currentScale;
                initialScale = currentScale;
            }
            // With a start of 1, a target of 3 and progress 0.5, the intermediate scale is 2; at a
            // current scale of 1.5 the frame posts 2 / 1.5 ≈ 1.33.
            float targetIntermediateScale = initialScale + mTargetScaleDifference * interpolatedTime;
            float incrementalScaleFactor = targetIntermediateScale / currentScale;
            // Scaling stops once the current scale reaches or passes the target in the recorded
            // direction.
            boolean canZoomMore = canZoomMore(currentScale);
            if (canZoomMore) {
                mActiveTransform.postScale(incrementalScaleFactor, incrementalScaleFactor, x, y);
                currentScale = getScaleFactor();
                if (zoomListener != null) {
                    zoomListener.onZoom(mImageBounds, mActiveTransform, incrementalScaleFactor, mTargetScale, currentScale, x, y, interpolatedTime);
                }
            }
            translateImagePointsToCenter(interpolatedTime);

            canZoomMore = canZoomMore(currentScale);
            // Keeps running while time remains or the target has not been reached.
            if (interpolatedTime < 1f || canZoomMore) {

                // Once the target is reached or time is up, it snaps straight to the target scale
                // and then clamps to the animated-zoom maximum.
                if (!canZoomMore || interpolatedTime == 1f) {
                    incrementalScaleFactor = mTargetScale / currentScale;
                    if (incrementalScaleFactor != 1f) {
                        mActiveTransform.postScale(incrementalScaleFactor, incrementalScaleFactor, x, y);
                        limitScale(x, y, mMinScaleFactor, mMaxAutoZoomScaleFactor);
                    }
                }
                if (limitTranslation) {
                    // Moves the tracked zoom point and the covered distance by the same shift the
                    // limits applied, so later frames stay aligned with the image.
                    PointF pointOffset = limitTranslation();
                    distanceFromCenterCovered.x -= pointOffset.x;
                    distanceFromCenterCovered.y -= pointOffset.y;
                    x += pointOffset.x;
                    y += pointOffset.y;
                }
                if (mListener != null) {
                    mListener.onTransformChanged(mActiveTransform);
                }
                // Reposts at once while scaling is still needed, otherwise after 10 ms.
                imageView.postDelayed(this, canZoomMore ? 0 : 10);
            } else {
                // Last frame: snap to the target, clamp, notify the zoom listener, clamp the
                // translation with all limits, notify the controller listener, then clear
                // isZooming.
                incrementalScaleFactor = mTargetScale / currentScale;
                if (incrementalScaleFactor != 1f) {
                    mActiveTransform.postScale(incrementalScaleFactor, incrementalScaleFactor, x, y);
                }
                limitScale(x, y, mMinScaleFactor, mMaxAutoZoomScaleFactor);
                if (zoomListener != null) {
                    zoomListener.onZoomEnd(mActiveTransform, incrementalScaleFactor, mTargetScale, currentScale, x, y);
                }
                limitTranslation(mActiveTransform, LIMIT_ALL);
                if (mListener != null) {
                    mListener.onTransformChanged(mActiveTransform);
                }
                onGestureEnd(null);
                isZooming = false;
            }
            Log.v("DefaultZoomable", "isZooming : " + isZooming);
        }

        private void measureDistanceFromCenter() {
            float centerX = imageView.getWidth() / 2f;
            float centerY = imageView.getHeight() / 2f;
            float distanceX = centerX - x;
            float distanceY = centerY - y;
            distanceFromCenter = new PointF(distanceX, distanceY);
        }

        /**
         * BIGGER and SMALLER act only as direction markers here; the scale steps themselves come
         * from the interpolation.
         */
        private boolean canZoomMore(float currentScale) {
            return (currentIterationScale == BIGGER && currentScale < mTargetScale) ||
                    (currentIterationScale == SMALLER && mTargetScale < currentScale);
        }

        private void translateImagePointsToCenter(float interpolatedTime) {
            if (distanceFromCenter == null)
                measureDistanceFromCenter();
            if (distanceFromCenterCovered == null)
                distanceFromCenterCovered = new PointF();

            // Applies only what remains of the proportional shift. With a total of 100, covered 30
            // and progress 0.5, this frame moves 20.
            float distanceX = distanceFromCenter.x * interpolatedTime - distanceFromCenterCovered.x;
            float distanceY = distanceFromCenter.y * interpolatedTime - distanceFromCenterCovered.y;

            distanceFromCenterCovered.x += distanceX;
            distanceFromCenterCovered.y += distanceY;

            // The zoom pivot follows the image so later scaling stays anchored on the same image
            // point.
            x += distanceX;
            y += distanceY;

            mActiveTransform.postTranslate(distanceX, distanceY);
            if (limitTranslation) {
                PointF pointOffset = limitTranslation();
                distanceFromCenterCovered.x -= pointOffset.x;
                distanceFromCenterCovered.y -= pointOffset.y;
                x += pointOffset.x;
                y += pointOffset.y;
            }
        }
    }

    /**
     * Animated fling. The matrix's translation is the scroller's position, and each frame posts
     * the change in position since the last frame.
     */
    private class Fling implements Runnable {
        CompatScroller scroller;
        int currX, currY;

        Fling(int velocityX, int velocityY) {
            setState(State.FLING);
            scroller = new CompatScroller(imageView.getContext());
            mActiveTransform.getValues(mTempValues);
            int startX = (int) mTempValues[Matrix.MTRANS_X];
            int startY = (int) mTempValues[Matrix.MTRANS_Y];
            int minX, maxX, minY, maxY;
            // Fling limits in translation space. With translateBound, the image may travel until
            // its edges meet the bound. Otherwise an axis scrolls only when the image is larger
            // than the view on that axis, between right- or bottom-aligned and 0; a smaller axis
            // is fixed at its start.
            RectF transformedImageBounds = getCurrentImageBounds();
            if (translateBound != null) {
                minX = (int) (startX - (transformedImageBounds.right - translateBound.right));
                maxX = (int) (startX + (translateBound.left - transformedImageBounds.left));
                minY = (int) (startY - (transformedImageBounds.bottom - translateBound.bottom));
                maxY = (int) (startY + (translateBound.top - transformedImageBounds.top));
            } else {
                if (transformedImageBounds.width() > mViewBounds.width()) {
                    minX = (int) (startX - (transformedImageBounds.right - mViewBounds.right));
                    maxX = 0;
                } else {
                    minX = maxX = startX;
                }
                if (transformedImageBounds.height() > mViewBounds.height()) {
                    minY = (int) (startY - (transformedImageBounds.bottom - mViewBounds.bottom));
                    maxY = 0;
                } else {
                    minY = maxY = startY;
                }
            }
            scroller.fling(startX, startY, velocityX, velocityY, minX,
                    maxX, minY, maxY);
            currX = startX;
            currY = startY;
        }

        /**
         * Stops the scroller and resets the state; once run has finished and cleared the scroller,
         * this does nothing.
         */
        public void cancelFling() {
            if (scroller != null) {
                setState(State.NONE);
                scroller.forceFinished(true);

            }
        }

        @Override
        public void run() {
            // Ends the animation and drops the scroller, so later cancelFling calls are ignored.
            if (scroller.isFinished()) {
                scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                int transX = newX - currX;
                int transY = newY - currY;
                currX = newX;
                currY = newY;
                // Posts the frame's movement, then pulls the image back into bounds before
                // publishing the transform.
                mActiveTransform.postTranslate(transX, transY);
                limitTranslation();
                onTransformChanged();
                compatPostOnAnimation(this);
            }
        }
    }

    /**
     * Uses the next animation frame on Jelly Bean and later, otherwise a 16 ms delay.
     */
    private void compatPostOnAnimation(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.postOnAnimation(runnable);
        } else {
            imageView.postDelayed(runnable, 16);
        }
    }

    /**
     * Forwards to Scroller below Gingerbread and to OverScroller from Gingerbread on; exactly one
     * of the two is created.
     */
    private class CompatScroller {
        Scroller scroller;
        OverScroller overScroller;
        boolean isPreGingerbread;

        public CompatScroller(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                isPreGingerbread = true;
                scroller = new Scroller(context);
            } else {
                isPreGingerbread = false;
                overScroller = new OverScroller(context);
            }
        }

        public void fling(int startX, int startY, int velocityX, int velocityY, int minX,
                          int maxX, int minY, int maxY) {
            if (isPreGingerbread) {
                scroller.fling(startX, startY, velocityX, velocityY, minX,
                        maxX, minY, maxY);
            } else {
                overScroller.fling(startX, startY, velocityX, velocityY, minX,
                        maxX, minY, maxY);
            }
        }

        public void forceFinished(boolean b) {
            if (isPreGingerbread) {
                scroller.forceFinished(b);
            } else {
                overScroller.forceFinished(b);
            }
        }

        public boolean isFinished() {
            if (isPreGingerbread) {
                return scroller.isFinished();
            } else {
                return overScroller.isFinished();
            }

        }

        public boolean computeScrollOffset() {
            if (isPreGingerbread) {
                return scroller.computeScrollOffset();
            } else {
                overScroller.computeScrollOffset();
                return overScroller.computeScrollOffset();
            }
        }

        public int getCurrX() {
            if (isPreGingerbread) {
                return scroller.getCurrX();
            } else {
                return overScroller.getCurrX();
            }
        }

        public int getCurrY() {
            if (isPreGingerbread) {
                return scroller.getCurrY();
            } else {
                return overScroller.getCurrY();
            }
        }
    }

    /**
     * Fling sets FLING and cancelFling sets NONE.
     */
    private enum State {
        NONE,
        DRAG,
        ZOOM,
        FLING,
        ANIMATE_ZOOM
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /**
     * Maps only the top-left and bottom-right corners. It fills the rect passed in, or a new one
     * when that is null.
     */
    public RectF mapViewToImage(RectF viewRect, RectF rect) {
        if (rect == null) {
            rect = new RectF();
        }
        mTempPoint1.set(viewRect.left, viewRect.top);
        mTempPoint2.set(viewRect.right, viewRect.bottom);
        PointF topLeft = mapViewToImage(mTempPoint1);
        PointF bottomRight = mapViewToImage(mTempPoint2);
        rect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        return rect;
    }

    public RectF mapImageToView(RectF imageRect, RectF rect) {
        if (rect == null) {
            rect = new RectF();
        }
        mTempPoint1.set(imageRect.left, imageRect.top);
        mTempPoint2.set(imageRect.right, imageRect.bottom);
        PointF topLeft = mapImageToView(mTempPoint1);
        PointF bottomRight = mapImageToView(mTempPoint2);
        rect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        return rect;
    }

    public void setMarginsRect(RectF marginsRect) {
        this.marginsRect = marginsRect;
    }

    /**
     * Afterwards, translation limits fall back to the view bounds.
     */
    public void resetTranslationBounds() {
        this.translateBound = null;
    }

    /**
     * Reads the MSCALE_X entry through the shared scratch array.
     */
    private float getMatrixScaleFactor(Matrix matrix) {
        matrix.getValues(mTempValues);
        return mTempValues[Matrix.MSCALE_X];
    }

    /**
     * Subtracts the identity matrix entry by entry, then fails if any entry's magnitude exceeds
     * eps.
     */
    private boolean isMatrixIdentity(Matrix matrix, float eps) {
        matrix.getValues(mTempValues);
        mTempValues[Matrix.MSCALE_X] -= 1.0f;
        mTempValues[Matrix.MSKEW_X] -= 0.0f;
        mTempValues[Matrix.MTRANS_X] -= 0.0f;
        mTempValues[Matrix.MSKEW_Y] -= 0.0f;
        mTempValues[Matrix.MSCALE_Y] -= 1.0f;
        mTempValues[Matrix.MTRANS_Y] -= 0.0f;
        mTempValues[Matrix.MPERSP_0] -= 0.0f;
        mTempValues[Matrix.MPERSP_1] -= 0.0f;
        mTempValues[Matrix.MPERSP_2] -= 1.0f;
        for (int i = 0; i < 9; i++) {
            if (Math.abs(mTempValues[i]) > eps) {
                return false;
            }
        }
        return true;
    }
}
