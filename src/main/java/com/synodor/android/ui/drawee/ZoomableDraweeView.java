/*
 * Draws a Fresco drawee through a zoom controller's matrix, and swaps in a second controller once
 * zoom goes past a threshold. Touch events reach a single-tap detector first and then the zoom
 * controller. The zoom controller reports each change through onTransformChanged, and onDraw
 * applies its matrix. Setting controllers turns zoom off. The controller listener turns it back on
 * in onFinalImageSet, after the view and image bounds are pushed to the zoom controller. The view
 * registers with the gallery manager in init and unregisters on release.
 */
package com.synodor.android.ui.drawee;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.GalleryManagerCallback;
import com.synodor.android.ui.snippettools.DrawingTool;
import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy>
        implements ZoomableController.Listener, GalleryManagerCallback {
    private static final Class<?> TAG = ZoomableDraweeView.class;
    /**
     * The scale factor above which the huge image controller replaces the regular one.
     */
    private static final float HUGE_IMAGE_SCALE_FACTOR_THRESHOLD = 7.5f;
    protected final RectF mImageBounds = new RectF();
    /**
     * Becomes true once the listener reports the final image; until then isZoomed returns false
     * whatever the scale.
     */
    public boolean finalImageSet = false;

    protected final RectF mViewBounds = new RectF();

    public @Nullable
    DefaultZoomableController mZoomableController;
    /**
     * baseScale starts at 1 in init; setImageDimensions computes it together with the virtual
     * touch point, and onFinalImageSet applies both.
     */
    float startX, startY, baseScale, virtualTouchPointX, virtualTouchPointY;
    private @Nullable
    DraweeController mHugeImageController;
    private GestureDetectorCompat mSingleTapDetector;
    DrawingTool selectedTool = null;
    DrawingTool drawingTool = null;

    boolean isSwipeToCloseInProgress = false;

    /**
     * GestureDetector confirms a single tap only after the double-tap timeout passes with no
     * second tap, so double taps are not broadcast to the gallery manager.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            ConvoInstanceFactory.getInstance(ConvoMain.context).getGalleryManager().broadcastSingleTap();
            return true;
        }
    }

    /**
     * Attached only to AbstractDraweeController instances; other controllers send no callbacks, so
     * for them onFinalImageSet never turns zoom back on.
     */
    private final ControllerListener mControllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            ZoomableDraweeView.this.onFinalImageSet();
        }

        @Override
        public void onRelease(String id) {
            ZoomableDraweeView.this.onRelease();
        }
    };

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        init();
    }

    protected DefaultZoomableController createZoomableController() {
        return AnimatedZoomableController.newInstance(this);
    }

    /**
     * Builds two down/up pairs at the same point with the current time and sends them through
     * dispatchTouchEvent, so the detectors in onTouchEvent see them as two quick taps.
     */
    public void dispatchDoubleTapEvent(float x, float y) {
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private void init() {
        mZoomableController = createZoomableController();
        mZoomableController.setListener(this);
        mSingleTapDetector = new GestureDetectorCompat(ConvoMain.context, new MyGestureDetector());
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGalleryManager().registerListener(this);
        finalImageSet = false;
        baseScale = 1;
    }

    public void setZoomableController(DefaultZoomableController zoomableController) {
        // Throws on null before the old controller is touched, so a failed call leaves the current
        // controller and its listener in place.
        Preconditions.checkNotNull(zoomableController);
        mZoomableController.setListener(null);
        mZoomableController = zoomableController;
        mZoomableController.setListener(this);
    }

    @Override
    public void setController(@Nullable DraweeController controller) {
        setControllers(controller, null);
    }

    /**
     * Replaces the current controller, moving the controller listener over to the new one.
     *
     * @param controller          controller to be initially visible.
     * @param hugeImageController will be made visible when the scale factor exceeds the threshold.
     */
    private void setControllersInternal(@Nullable DraweeController controller, @Nullable DraweeController hugeImageController) {
        // Moves the shared listener from the current controller to the new one, so only the
        // visible controller reports final-image and release events.
        removeControllerListener(getController());
        addControllerListener(controller);

        mHugeImageController = hugeImageController;
        super.setController(controller);
    }

    /**
     * Sets the controllers to the hierarchy.
     * <p><p>To prevent flashing (alternating between visible controllers), we hide all controllers first and then show only the needed
     * ones.
     *  @param controller        controller to be initially visible.
     */
    public void setControllers(@Nullable DraweeController controller, @Nullable DraweeController hugeImageController) {
        // Clearing to null and turning zoom off first means no old image stays shown or zoomable
        // while the new controller loads; onFinalImageSet turns zoom back on.
        setControllersInternal(null, null);
        mZoomableController.setEnabled(false);
        setControllersInternal(controller, hugeImageController);
    }

    /**
     * Shows the huge imageVideoController and hides the regular imageVideoController if scale is big enough.
     */
    private void maybeSetHugeImageController() {
        // Example: with a huge controller set, a scale of 8 is above 7.5 and swaps it in; passing
        // null as the next huge controller stops repeat swaps, and zoom stays on because
        // setControllers is bypassed.
        if (mHugeImageController != null && mZoomableController.getScaleFactor() > HUGE_IMAGE_SCALE_FACTOR_THRESHOLD) {
            setControllersInternal(mHugeImageController, null);
        }
    }

    private void removeControllerListener(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).removeControllerListener(mControllerListener);
        }
    }

    private void addControllerListener(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(mControllerListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving, concatenating and restoring keeps the zoom matrix to the image drawing only;
        // without restoreToCount the transform would carry into anything drawn on the canvas
        // afterwards.
        int saveCount = canvas.save();
        canvas.concat(mZoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector gets every event, including those the zoom controller consumes.
        mSingleTapDetector.onTouchEvent(event);
        if (mZoomableController.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void swipeUpOrDownDetected() {

    }

    @Override
    public void swipeToCloseInProgress() {
        isSwipeToCloseInProgress = true;

    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean throttle) {

    }

    @Override
    public void singleTapDetected() {

    }

    @Override
    public void longPressDetected() {

    }

    @Override
    public void zoomDetected() {
    }

    @Override
    public void swipeStarted() {

    }

    public void setMarginsRect(RectF rect) {
        mZoomableController.setMarginsRect(rect);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void resetTransform() {
        mZoomableController.onGestureUpdate(mZoomableController.getGestureDetector());
    }

    @Override
    public void imageThumbnailLoaded(boolean animate) {

    }

    @Override
    public void mainImageLoaded(boolean animate) {

    }

    @Override
    public void onTouch(boolean isTouched) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are refreshed after every layout, so the zoom limits follow size changes.
        updateZoomableControllerBounds();
    }

    protected void onFinalImageSet() {
        finalImageSet = true;
        // Uses the values from setImageDimensions; if it was never called, they are scale 1 around
        // (0, 0).
        mZoomableController.setBaseScale(baseScale, virtualTouchPointX, virtualTouchPointY);
        // Bounds are refreshed before zoom is turned back on, so it starts from the current layout
        // and image size.
        if (!mZoomableController.isEnabled()) {
            updateZoomableControllerBounds();
            mZoomableController.setEnabled(true);
        }
    }

    public void disableZoom() {
        mZoomableController.setEnabled(false);
    }

    public void enableZoom() {
        mZoomableController.setEnabled(true);
    }

    public void setTransform(Matrix matrix) {
        mZoomableController.setTransform(matrix);
        invalidate();
    }

    public Matrix getTransform() {
        return mZoomableController.getTransform();
    }

    private void onRelease() {
        mZoomableController.setEnabled(false);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGalleryManager().unregisterListener(this);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        // Every transform change is checked against the huge-image threshold, and invalidate makes
        // onDraw apply the new matrix.
        maybeSetHugeImageController();
        invalidate();
    }

    private void updateZoomableControllerBounds() {
        // The image bounds are where the hierarchy places the image inside the view, while the
        // view bounds cover the whole view from its origin.
        getHierarchy().getActualImageBounds(mImageBounds);
        mViewBounds.set(0, 0, getWidth(), getHeight());

        mZoomableController.setImageBounds(mImageBounds);
        mZoomableController.setViewBounds(mViewBounds);
    }

    public boolean isZoomed() {
        return finalImageSet ? mZoomableController.getScaleFactor() > mZoomableController.mMinScaleFactor : false;
    }

    public void setTranslateBound(RectF rectF) {
        mZoomableController.setTranslateBound(rectF);
    }


    public void setEnableDoubleTapToZoom(boolean enable) {
        mZoomableController.setEnableDoubleTapToZoom(enable);
    }

    public void resetZoom() {
        mZoomableController.resetZoom();
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Allowed unless the controller reports that the edge on that side is reached; the sign of
        // direction picks which edge is checked.
        return !mZoomableController.isAtMaxBounds(direction < 0);
    }

    public void setImageDimensions(int width, int height, boolean isMedia, int draweeWidth, int draweeHeight) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        Rect rect = new Rect();
        Window win = ConvoMain.context.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height, and the usable
        // height is the screen height minus that.
        int statusBarHeight = rect.top;
        // The integer division truncates: a screen 1081 pixels wide gives a pivot x of 540.
        virtualTouchPointX = screenWidth / 2;
        virtualTouchPointY = (screenHeight - statusBarHeight) / 2;

        // For images larger than the usable area, media uses the thumbnail scale against that area
        // and anything else keeps scale 1; neither gets the density floor below.
        if (width > screenWidth || height > (screenHeight - statusBarHeight)) {
            if (isMedia) {
                baseScale = calcThumbScale(width, height, draweeWidth, draweeHeight, screenWidth, screenHeight - statusBarHeight);
            } else baseScale = 1;
            return;
        }

        // Example: a 1080 by 1920 screen with a 60-pixel status bar leaves 1860 in height; a 500
        // by 1000 image gives scaleX 2.16 and scaleY 1.86, so baseScale is 1.86.
        float scaleX = screenWidth / (float) width;
        float scaleY = (screenHeight - statusBarHeight) / (float) height;
        baseScale = scaleX < scaleY ? scaleX : scaleY;
        // Screen density is a floor: at density 2.75 the 1.86 above becomes 2.75.
        float originalMinBaseScaleFactor = getContext().getResources().getDisplayMetrics().density;
        if (isMedia) {
            // The thumbnail scale is measured against the image's own size; above 1 it multiplies
            // the fit scale and the density floor is skipped.
            float scale = calcThumbScale(width, height, draweeWidth, draweeHeight, width, height);
            if (scale > 1) {
                baseScale = baseScale * scale;
            } else {
                baseScale = baseScale > originalMinBaseScaleFactor ? baseScale : originalMinBaseScaleFactor;
            }
        } else {
            baseScale = baseScale > originalMinBaseScaleFactor ? baseScale : originalMinBaseScaleFactor;
        }
    }

    /**
     * Fits the image's aspect ratio inside the thumbnail box, truncating the shrunk side to whole
     * pixels, then returns the smaller factor that scales that box to the target. Example: a 500
     * by 1000 image in a 300 by 300 drawee fits as 150 by 300; against 500 by 1000 both factors
     * are about 3.33, so the media fit of 1.86 becomes about 6.2.
     */
    private float calcThumbScale(float imageWidth, float imageHeight, float thumbDraweeWidth, float thumbDraweeHeight, float screenWidth, float screenHeight) {
        float ratio = imageWidth / imageHeight;
        float thumbRatio = thumbDraweeWidth / thumbDraweeHeight;
        if (ratio >= thumbRatio) {
            thumbDraweeHeight = (int) (thumbDraweeWidth / ratio);
        } else {
            thumbDraweeWidth = (int) (thumbDraweeHeight * ratio);
        }
        float scaleX = (float) screenWidth / (float) thumbDraweeWidth;
        float scaleY = (float) screenHeight / (float) thumbDraweeHeight;
        return scaleX < scaleY ? scaleX : scaleY;
    }
}
