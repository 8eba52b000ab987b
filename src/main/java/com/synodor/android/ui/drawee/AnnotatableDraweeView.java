/*
 * Extends a zoomable drawee view with two annotation modes, chosen by isForVideo. In video mode it
 * shows a crop window, kept in the static Edge coordinates, that the user resizes by corner
 * handles; releasing a handle auto-zooms so the window fills the view. Otherwise touches create or
 * select rectangle, line and arrow tools, which are kept in drawing order with ToolState undo and
 * redo stacks. setAnnotationModeEnabled must be called with a url before any of this is active; it
 * first zooms the image to fit the zoom margins and then sets up the crop window. Transform and
 * layout callbacks feed back into the Edge coordinates and the controller's translate bound, and
 * getCroppedImage turns the current selection into a saved bitmap and a CropResult.
 */
package com.synodor.android.ui.drawee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.synodor.android.Callback;
import com.synodor.android.R;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.SelectionRect;
import com.synodor.android.ui.snippettools.ArrowTool;
import com.synodor.android.ui.snippettools.Colors;
import com.synodor.android.ui.snippettools.DrawingTool;
import com.synodor.android.ui.snippettools.LineTool;
import com.synodor.android.ui.snippettools.RectangleTool;
import com.synodor.android.ui.snippettools.ToolState;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.UnitConversionUtils;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.cropwindow.handle.Handle;
import com.edmodo.cropper.util.AspectRatioUtil;
import com.edmodo.cropper.util.HandleUtil;
import com.edmodo.cropper.util.PaintUtil;
import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * This is the meat of the image zooming and annotation.
 */
public class AnnotatableDraweeView extends ZoomableDraweeView {
    /**
     * Vertical scale requests are dropped; only setScaleX feeds a scale into the zoom controller.
     */
    @Override public void setScaleY(float scaleY) { }

    private static final String TAG = AnnotatableDraweeView.class.getName();

    /**
     * Guidelines should be hidden.
     */
    public static final int GUIDELINES_OFF = 0;

    /**
     * Guidelines should be shown only when a resize interaction is happening.
     */
    public static final int GUIDELINES_ON_TOUCH = 1;

    /**
     * Guidelines should always be shown.
     */
    public static final int GUIDELINES_ON = 2;
    /**
     * actionDown switches on these exact strings to decide which tool a new gesture creates; init
     * starts in RECTANGLE mode.
     */
    public static final String RECTANGLE = "Rectangle";
    public static final String LINE = "Line";
    public static final String ARROW = "Arrow";

    public @interface ToolMode{}

    /**
     * Static, so it is shared by every instance; each init overwrites it with 20 dp converted to
     * pixels for the current display.
     */
    public static float value;

    // Member Variables ////////////////////////////////////////////////////////////////////////////
    private float previousScaleFactor;
    /**
     * Pixel size of the underlying image. Each new tool receives these values in actionDown, and
     * cropBitmap multiplies normalized selection coordinates by them, so they should be set before
     * drawing starts; until then they are 0.
     */
    private int mWidth, mHeight;
    private Handler handler;

    /**
     * Read only when a new tool is created, so changing it never alters tools that already exist.
     */
    String toolMode;
    /**
     * Kept in drawing order: onDraw paints from first to last, while hit-testing runs from the
     * end, so the topmost tool wins a touch.
     */
    List<DrawingTool> tools;
    /**
     * Each entry is a snapshot of one tool; a state whose remove flag is set is the one that added
     * its tool, so undoing it takes the tool out of the list.
     */
    Stack<ToolState> undoStack, redoStack;
    /**
     * Set by undo; the next tool added by actionMove clears the redo stack and resets this,
     * because a new branch of history has started.
     */
    boolean undoDone;

    /**
     * Set as soon as a second pointer appears and cleared in actionUp, so a pinch cannot add the
     * tool begun by its first finger.
     */
    boolean doublePointer;
    /**
     * Set when actionMove adds a new tool, then copied into the remove flag of the next state that
     * actionUp pushes.
     */
    boolean shouldRemoveTool;

    public boolean isForVideo() {
        return isForVideo;
    }

    public void setForVideo(boolean forVideo) {
        isForVideo = forVideo;
    }

    /**
     * Switches onDraw, onTouchEvent and cropBitmap between crop-window behaviour and drawing
     * tools; setAnnotationModeEnabled overwrites it.
     */
    private boolean isForVideo;

    public void setImageDimensions(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void onOrientationChange() {
        // Deselect all tools, then let them recompute their bounds after the rotation settled.
        for(DrawingTool tool : tools) {
            tool.persistSelection(-100000, -100000);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for(DrawingTool tool : tools) {
                    tool.onOrientationChange();
                }
                invalidate();
            }
        }, 300);
    }

    /**
     * Clears history and tools only: it neither redraws nor calls undoRedoCallback, and undoDone,
     * selection and the crop window keep their values.
     */
    public void clearDrawingTools(){
        undoStack.clear();
        redoStack.clear();
        tools.clear();
    }

    /**
     * The colour always becomes the default for future tools. Only the first selected tool is
     * recoloured, and only if its colour differs: recolouring a red selection blue pushes one
     * state and clears redo, while choosing blue again pushes nothing. The loop stops at the first
     * selected tool either way.
     */
    public void setToolColor(int color) {
        toolColor = color;
        for(int a=0; a<tools.size(); a++) {
            DrawingTool t = tools.get(a);
            if(t.isSelected()) {
                if (t.getToolColor() != color) {
                    t.setToolColor(color);
                    ToolState st = t.getCurrentState();
                    undoStack.push(st);
                    redoStack.clear();
                    undoRedoCallback();
                    invalidate();
                }
                break;
            }
        }
        logColor();
    }

    /**
     * Empty hook, reached after colour changes, undo and every touch-up; subclasses can override
     * it.
     */
    public void logColor() { }

    /**
     * Only the four Colors constants compared here get names; any other value, including a tool
     * colour that equals none of them, gets the fallback text.
     */
    public String getColorString(int color){
        if(color == Colors.red)
            return "Red";
        else if(color == Colors.blue)
            return "Blue";
        else if(color == Colors.yellow)
            return "Yellow";
        else if(color == Colors.green)
            return "Green";
        else return "Some other Color";
    }

    public int getToolColor() {
        return toolColor;
    }

    /**
     * Called through undoRedoCallback after every single-pointer touch-up and after a recolour, so
     * a listener can refresh its undo and redo controls from shouldEnableUndo and
     * shouldEnableRedo.
     */
    Callable onUpListenerCallback;
    public void setOnUpListener(Callable callable){
        this.onUpListenerCallback = callable;
    }

    /**
     * Dimension resources read in init; only getAllowedWidth and getAllowedHeight use them.
     */
    float mMarginX, mMarginY;
    int toolColor = Colors.toolRed;

    /**
     * Every constructor ends in init, so the lists, stacks, paints and dimensions exist before the
     * first layout, draw or touch.
     */
    @SuppressWarnings("UnusedDeclaration")
    public AnnotatableDraweeView(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AnnotatableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AnnotatableDraweeView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public String getToolMode() {
        return toolMode;
    }

    public void setToolMode(String toolMode) {
        this.toolMode = toolMode;
    }

    public boolean isAnotationModeEnabled() {
        return anotationModeEnabled;
    }

    // Initialization //////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the attributes of the CropOverlayView using the given
     * context.
     */
    private void init(Context context, AttributeSet attrs) {
        // The drawing cache is what cropBitmap crops in image mode, so annotations drawn on screen
        // end up in the saved file.
        setDrawingCacheEnabled(true);
        imagePointsWRTView = new RectF();
        tempRectF = new RectF();
        value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        tools = new ArrayList<>();
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        undoDone = false;
        toolMode = RECTANGLE;

        // Retrieve XML attributes and typed array
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CropImageView, 0, 0);


        // Set all the properties
        mGuidelinesMode = ta.getInteger(R.styleable.CropImageView_guidelines, GUIDELINES_ON_TOUCH);
        // Attributes come from the CropImageView styleable; when absent, guidelines show on touch
        // and the ratio is free at 1:1.
        mFixAspectRatio = ta.getBoolean(R.styleable.CropImageView_fixed_aspect_ratio, false);
        mAspectRatioX = ta.getInteger(R.styleable.CropImageView_aspect_ratio_x, 1);
        mAspectRatioY = ta.getInteger(R.styleable.CropImageView_aspect_ratio_y, 1);

        // Recycling must follow the last read; the typed array cannot be used after this.
        ta.recycle();

        final Resources resources = context.getResources();
        // Border and corner sizes are divided by or built from the view's scaleX at construction,
        // which offsets a scale set at that moment.
        final float scale = this.getScaleX();

        // Sets up the various Paint and draw objects
        mBorderPaint = PaintUtil.newBorderPaint(resources, scale);
        mGuidelinePaint = PaintUtil.newGuidelinePaint(resources);
        mSurroundingAreaOverlayPaint = PaintUtil.newSurroundingAreaOverlayPaint(resources);
        mBaseOverlayPaint = PaintUtil.newBaseOverlayPaint(resources);
        {
            // Opaque black paint that covers the whole view while hideBecauseOfLayoutChange is
            // set.
            mBlackOverlayPaint = new Paint();
            mBlackOverlayPaint.setStyle(Paint.Style.FILL);
            mBlackOverlayPaint.setColor(resources.getColor(R.color.black));
        }
        mCornerPaint = PaintUtil.newCornerPaint(resources, scale);

        // Sets up values for the various lengths and radii
        mHandleRadius = resources.getDimension(R.dimen.target_radius);
        mSnapRadius = resources.getDimension(R.dimen.snap_radius);
        // With zero border thickness, drawCorners insets its lines by exactly half the corner
        // thickness.
        mBorderThickness = 0;
        mCornerThickness = resources.getDimension(R.dimen.corner_thickness) / scale;
        mCornerLength = resources.getDimension(R.dimen.corner_length) / scale;
        mMarginX = resources.getDimension(R.dimen.snippet_margin_x);
        mMarginY = resources.getDimension(R.dimen.snippet_margin_y);
        handler = new Handler();
    }

    public boolean shouldEnableRedo() {
        return redoStack.size() > 0;
    }

    public boolean shouldEnableUndo() {
        return undoStack.size() > 0;
    }

    /**
     * Exceptions from the listener are swallowed, so a failing callback cannot interrupt touch
     * handling or undo.
     */
    public void undoRedoCallback() {
        Callable callback = onUpListenerCallback;
        if (callback != null) {
            try {
                callback.call();
            } catch (Exception e) {}
        }
    }

    /**
     * Moves the top state to redo. A creation state removes its tool; any other state is undone by
     * reapplying whatever state now tops the undo stack to that state's tool. Example: adding a
     * rectangle pushes S1 (remove) and moving it pushes S2; the first undo pops S2 and reapplies
     * S1, putting the rectangle back; the second undo pops S1 and removes it.
     */
    public void undo() {
        if(undoStack.size() > 0) {
            ToolState st = undoStack.pop();
            redoStack.push(st);
            if(st.remove){
                tools.remove(st.drawingTool);
            }else {
                if (undoStack.size() > 0) {
                    st = undoStack.peek();
                    st.drawingTool.setState(st, mZoomableController);
                }
            }
        }
        // Set even when there was nothing to undo, which still makes the next new tool clear the
        // redo stack.
        undoDone = true;
        logColor();
        invalidate();
    }
    /**
     * Reapplies the popped state and puts its tool back if undo had removed it; undoDone stays as
     * it is and no listener is called.
     */
    public void redo() {
        if(redoStack.size() > 0) {
            ToolState st = redoStack.pop();
            undoStack.push(st);
            st.drawingTool.setState(st, mZoomableController);
            if(!tools.contains(st.drawingTool))
                tools.add(st.drawingTool);
        }
        invalidate();

    }

    /**
     * Unlike the framework setter, nothing is applied to the view itself: the value becomes the
     * controller's base scale, pivoting about the view centre.
     */
    @Override
    public void setScaleX(float scaleX) {
        this.baseScale = scaleX;
        mZoomableController.setBaseScale(baseScale, getWidth()/2, getHeight()/2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Remember the image point at the view center, the layout pass may overwrite it.
        PointF centerPoint = imagePointAtCenterOfView;
        // Copy of the crop window in image coordinates, taken before super.onLayout can change the
        // transform and so the contents of imagePointsWRTView.
        RectF imageRect = new RectF(imagePointsWRTView);
        if (!imageTranslationPending) {
            // A pending translation needs a centre point that is non-zero and finite; the default
            // PointF and NaN or infinite mappings are ignored.
            imageTranslationPending = centerPoint.x != 0
                    && !Float.isInfinite(centerPoint.x) && !Float.isNaN(centerPoint.x);
        }
        super.onLayout(changed, left, top, right, bottom);
        // Stops onTransformChanged from clamping the crop window to the intermediate image
        // position produced by layout and the re-zoom below.
        shouldAdjustEdges = false;
        boolean annotationMode = isAnotationModeEnabled();
        if (annotationMode) {
            Edge.setRect(mZoomableController.mapImageToView(imageRect, tempRectF));
        }
        // Re-zooms so the remembered image point returns to the view centre, and in annotation
        // mode so the crop window fills the zoom margins again.
        resetImageRectToCenter(imageRect, centerPoint);
        imageTranslationPending = false;
        imageTranslationRequestSent = false;
        // The re-zoom fires onTransformChanged, which overwrites this field; the value from before
        // layout is put back.
        imagePointAtCenterOfView = centerPoint;
        if (mZoomableController != null) {
            // In annotation mode panning is bounded by the crop window; otherwise the bound is
            // removed. The active transform is then clamped against it.
            mZoomableController.setTranslateBound(annotationMode ? Edge.toRect(null) : null);
            mZoomableController.limitTranslation(mZoomableController.mActiveTransform, 7);
        }
    }

    private void resetImageRectToCenter(RectF imageRect, PointF imagePoint) {
        float zoom;
        if (isAnotationModeEnabled()) {
            // Example: a 1080x1920 view at density 3 gives zoom margins of 60 and 180 px, so the
            // maximum size is 960x1560; a crop window of 480x520 in view pixels gives min(2, 3) =
            // 2, doubling the current scale.
            RectF viewRect = mZoomableController.mapImageToView(imageRect, null);
            PointF maxSizes = getMaxDimentionsForZoom();
            zoom = Math.min(maxSizes.x / viewRect.width(), maxSizes.y / viewRect.height());
        } else {
            zoom = 1;
        }
        PointF viewCenter = new PointF(getWidth()/2f, getHeight()/2f);
        ((AnimatedZoomableController) mZoomableController)
                .zoomToPoint(mZoomableController.getScaleFactor() * zoom, imagePoint, viewCenter, 0, 0, null);
        // Edge adjustment is back on, and the crop window is rebuilt from its image-space rect
        // through the new transform, so it covers the same part of the image.
        shouldAdjustEdges = true;
        if (isAnotationModeEnabled()) {
            Edge.setRect(mZoomableController.mapImageToView(imageRect, tempRectF));
        }
        imagePointsWRTView = new RectF(imageRect);
    }

    /**
     * Anything you want to draw should be drawn in this method.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Video mode paints a base tint over the whole view, a further tint outside the crop
        // window, then the guidelines and corner marks.
        if(isForVideo){
            super.onDraw(canvas);
            if (hideBecauseOfLayoutChange) {
                drawDarkOverlay(canvas);
            } else if (isAnotationModeEnabled()) {
                RectF bitmapRect = getBitmapRect();
                // mBitmapRect is refreshed every frame, so handle dragging is always limited by
                // the image's current on-screen area.
                if (!bitmapRect.equals(mBitmapRect)) {
                    mBitmapRect = bitmapRect;
                }
                drawDarkenedBaseOverlay(canvas);
                drawDarkenedSurroundingArea(canvas);
                drawGuidelines(canvas);
                drawCorners(canvas);
            }
        }else {
            super.onDraw(canvas);
            if (hideBecauseOfLayoutChange) {
                drawDarkOverlay(canvas);
            } else if (isAnotationModeEnabled()) {
                // Tools are drawn in list order, so later tools paint over earlier ones.
                for (int a = 0; a < tools.size(); a++) {
                    tools.get(a).onDraw(canvas);
                }
            }
        }
    }

    /**
     * While true, video-mode touches skip the handle logic and go straight to the zoomable base
     * class.
     */
    private boolean ignoreTouchEvent = false;
    private void drawDarkOverlay(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBlackOverlayPaint);
    }

    /**
     * Covers the whole view; drawDarkenedSurroundingArea then tints only the area outside the
     * window, so the window keeps this single layer.
     */
    private void drawDarkenedBaseOverlay(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBaseOverlayPaint);
    }

    /**
     * Pulls each crop edge inward to mBitmapRect; for example LEFT at 10 with the image starting
     * at 40 becomes 40, while edges already inside keep their values.
     */
    private void verifyEdges() {
        Edge.LEFT.setCoordinate(Math.max(Edge.LEFT.getCoordinate(), mBitmapRect.left));
        Edge.TOP.setCoordinate(Math.max(Edge.TOP.getCoordinate(), mBitmapRect.top));
        Edge.RIGHT.setCoordinate(Math.min(Edge.RIGHT.getCoordinate(), mBitmapRect.right));
        Edge.BOTTOM.setCoordinate(Math.min(Edge.BOTTOM.getCoordinate(), mBitmapRect.bottom));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Video mode: a DOWN on a crop handle starts a drag, MOVE resizes the window, and UP or
        // CANCEL ends it. Whatever these steps do not consume goes to the base class for pan and
        // zoom.
        if(isForVideo){
            boolean handled = false;
            if (isEnabled() && isAnotationModeEnabled() && !ignoreTouchEvent){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (onActionDown(event.getX(), event.getY())) {
                            movingHandle = true;
                            handled = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        if (movingHandle) {
                            // While a handle is being dragged, the parent was told not to
                            // intercept; this releases it.
                            getParent().requestDisallowInterceptTouchEvent(false);

                            onActionUp();
                            movingHandle = false;
                            handled = true;


                            float ls = Edge.LEFT.getCoordinate();
                            float ts = Edge.TOP.getCoordinate();
                            float rs = Edge.RIGHT.getCoordinate();
                            float bs = Edge.BOTTOM.getCoordinate();
                            float w = rs - ls;
                            float h = bs - ts;

                            PointF maxSizes = getMaxDimentionsForZoom();
                            // Auto-zoom so the window fills the zoom margins, centred on the
                            // window. Example: a 480x520 window at left 300, top 700, with a
                            // 960x1560 maximum, gives min(2, 3) = 2 times the current scale,
                            // focused on (540, 960).
                            float newScale = Math.min(maxSizes.x / w, maxSizes.y / h);
                            newScale *= mZoomableController.getScaleFactor();
                            float focusX = ls + w/2;
                            float focusY = ts + h/2;
                            mZoomableController.autoZoom(newScale, focusX, focusY, getZoomListener(), false);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        if (movingHandle) {
                            onActionMove(event.getX(), event.getY());
                            getParent().requestDisallowInterceptTouchEvent(true);
                            handled = true;
                        }
                        break;
                }
            }

            if (handled || super.onTouchEvent(event)) {
                return true;
            } else {
                return false;
            }
        }else {
            // Image mode. Outside annotation mode the base class handles everything; inside it,
            // single-pointer events always return true, so the base class never pans during
            // drawing.
            if (!anotationModeEnabled)
                return super.onTouchEvent(event);

            // Any second pointer deselects every tool, tells each tool a scale is under way, and
            // hands the gesture to the base class for pinch zoom.
            if (event.getPointerCount() > 1) {
                doublePointer = true;
                for(int a=tools.size()-1; a>=0; a--)
                    tools.get(a).persistSelection(Float.MIN_VALUE, Float.MIN_VALUE);
                onScale();
                return super.onTouchEvent(event);
            }

            float x = event.getX();
            float y = event.getY();
            RectF current = mZoomableController.getCurrentImageBounds();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A DOWN outside the image's current bounds returns false, so the view declines
                // that gesture and no tool is started.
                if (x < current.left || x > current.right || y < current.top || y > current.bottom)
                    return false;
                actionDown(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // MOVE and UP coordinates are clamped to the image bounds, so a tool can never
                // reach past the image even when the finger does.
                if (x < current.left)
                    x = current.left;
                else if (x > current.right)
                    x = current.right;

                if (y < current.top)
                    y = current.top;
                else if (y > current.bottom)
                    y = current.bottom;

                actionMove(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (x < current.left)
                    x = current.left;
                else if (x > current.right)
                    x = current.right;

                if (y < current.top)
                    y = current.top;
                else if (y > current.bottom)
                    y = current.bottom;

                actionUp(x, y);
            }
            return true;
        }
    }

    /**
     * Lets each tool react to a pinch before the base class applies it.
     */
    private void onScale() {
        for(int a=0; a<tools.size(); a++)
            tools.get(a).onScale();
    }

    /**
     * selectedTool is cleared first, so the comparison below is always true and every tool is
     * deselected. Hit-testing then runs from the topmost tool, and the first tool whose
     * persistSelection returns true becomes the selection.
     */
    private void actionDown(float x, float y){
        startX = x;
        startY = y;
        selectedTool = null;

        for(int a=0, len=tools.size(); a<len; a++) {
            if (tools.get(a) != selectedTool) {
                tools.get(a).setSelected(false);
            }
        }
        for(int a=tools.size()-1; a>=0; a--) {
            if(tools.get(a).persistSelection(x, y)) {
                selectedTool = tools.get(a);
                break;
            }
        }

        if(selectedTool != null) {
            selectedTool.onDown(x, y);
        }else{
            // No tool was hit, so a new one is built with the current colour and a 3 dp stroke. It
            // is not added to the list here: actionMove adds it only after the finger travels past
            // the tolerance, so a tap creates nothing.
            Paint toolPaint = new Paint();
            toolPaint.setColor(toolColor);
            toolPaint.setStyle(Paint.Style.STROKE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float strokePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
            toolPaint.setStrokeWidth(strokePixels);
            switch (toolMode){
                case RECTANGLE:
                    drawingTool = new RectangleTool(toolPaint, mZoomableController);
                    break;
                case LINE:
                    drawingTool = new LineTool(toolPaint, mZoomableController);
                    break;
                case ARROW:
                    // Each arrow gets its own mutable ARGB_8888 copy of the triangle drawable as
                    // its head.
                    Bitmap brush = ((BitmapDrawable) getResources().getDrawable(R.drawable.triangle).getCurrent())
                            .getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    drawingTool = new ArrowTool(toolPaint, mZoomableController, brush);
                    break;
            }
            drawingTool.setToolColor(toolColor);
            drawingTool.setImageDimensions(mWidth, mHeight);
            drawingTool.onDown(x, y);
        }
        invalidate();
    }

    private void actionMove(float x, float y){
        // Horizontal or vertical travel beyond TOUCH_TOLERANCE adds the new tool. The
        // last-element check adds it once per gesture.
        if(!doublePointer && (Math.abs(startX - x) > ToolState.TOUCH_TOLERANCE
                || Math.abs(startY - y) > ToolState.TOUCH_TOLERANCE)) {
            // When a tool is selected, drawingTool is null, so dragging an existing tool never
            // appends anything.
            if (tools.size() == 0 || tools.get(tools.size() - 1) != drawingTool) {
                if(drawingTool != null) {
                    tools.add(drawingTool);
                    shouldRemoveTool = true;
                    if (undoDone) {
                        redoStack.clear();
                        undoDone = false;
                    }
                }
            }
        }
        // Moves go to the selected tool when there is one, otherwise to the tool being created.
        if(selectedTool != null)
            selectedTool.onMove(x, y);
        else {
            if(drawingTool != null)
                drawingTool.onMove(x, y);
        }
        invalidate();
    }

    private void actionUp(float x, float y){
        // onUp goes to the selected tool, or else to the last tool in the list. A state is pushed
        // only when the tool reports a change, so taps and no-op drags leave the history alone.
        if(tools.size() > 0) {
            DrawingTool tool = selectedTool != null ? selectedTool : tools.get(tools.size() - 1);
            tool.onUp(x, y);
            if (tool.changeTriggered()) {
                ToolState st = tool.getCurrentState();
                // True only when this gesture added the tool, so undoing a new rectangle deletes
                // it, while undoing a drag of an existing one restores its earlier state.
                st.remove = shouldRemoveTool;
                undoStack.push(st);
                shouldRemoveTool = false;
            }
        }
        logColor();
        // Per-gesture state is cleared, so the next DOWN starts fresh and a pinch no longer blocks
        // adding tools.
        selectedTool = null;
        drawingTool = null;
        invalidate();
        doublePointer = false;
        // The listener is notified on every up, even when no state was pushed.
        undoRedoCallback();
    }

    // Measurement /////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * 20 dp horizontally and 60 dp vertically per side; getMaxDimentionsForZoom subtracts each
     * twice.
     */
    private PointF getZoomMargins() {
        float horizontalMargin = UnitConversionUtils.dipToPixels(this.getContext(), 20);
        float verticalMargin = UnitConversionUtils.dipToPixels(this.getContext(), 60);
        return new PointF(horizontalMargin, verticalMargin);
    }

    /**
     * Hit-tests the point (0, 0) from the topmost tool down. The first tool claiming it becomes
     * selectedTool; if none does, selectedTool keeps its previous value.
     */
    public void resetSelection() {
        for(int a=tools.size()-1; a>=0; a--) {
            if (tools.get(a).persistSelection(0, 0)) {
                selectedTool = tools.get(a);
                break;
            }
        }
    }

    private void scaleCropWindow(float scale, float prevX, float gestureX, float gestureY) {
        if (!isAnotationModeEnabled()) {
            return;
        }
        // The window is first re-centred on the gesture point; a scale of exactly 1 stops there.
        Edge.moveTo(gestureX, gestureY);
        if (scale == 1.0) {
            invalidate();
            return;
        }

        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // Keep the scaled crop window inside the image and a small margin from the view edges
        int margin = (int) UnitConversionUtils.dipToPixels(getContext(), 5);
        // Allowed area: the image's on-screen rect, inset 5 dp from the view edges.
        int maxRight = Math.min(getWidth() - margin, (int)mBitmapRect.right);
        int maxBottom = Math.min(getHeight() - margin, (int)mBitmapRect.bottom);
        int minLeft = Math.max(margin, (int)mBitmapRect.left);
        int minTop = Math.max(margin, (int)mBitmapRect.top);
        float w = r - l;
        // Half the growth goes to each side. Example: a 200 px wide window at scale 1.5 gains 50
        // px on the left and 50 px on the right.
        float leftRemoved = (w * scale - w) / 2;
        float h = b - t;
        float topRemoved = (scale * h - h) / 2;
        float newRight = r + leftRemoved;
        float newLeft = l - leftRemoved;
        float newBot = b + topRemoved;
        float newTop = t - topRemoved;
        // An edge that overflows is clamped and the excess is moved to the opposite edge, which is
        // itself kept at the limit. Only one of each pair is corrected: when both overflow, bottom
        // and right win.
        if(newBot > maxBottom){
            float over = newBot - maxBottom;
            newTop = Math.max(minTop, newTop - over);
            newBot = maxBottom;
        }else if(newTop < minTop){
            float over = minTop - newTop;
            newBot = Math.min(maxBottom, newBot + over);
            newTop = minTop;
        }
        if(newRight > maxRight){
            float over = newRight - maxRight;
            newLeft = Math.max(minLeft, newLeft - over);
            newRight = maxRight;
        }else if(newLeft < minLeft){
            float over = minLeft - newLeft;
            newRight = Math.min(maxRight, newRight + over);
            newLeft = minLeft;
        }
        Edge.LEFT.setCoordinate(newLeft);
        Edge.TOP.setCoordinate(newTop);
        Edge.RIGHT.setCoordinate(newRight);
        Edge.BOTTOM.setCoordinate(newBot);

        invalidate();
    }

    // Moves the crop window toward the view center, damped by the scale
    private void moveEdgeToCenter(float scale) {
        // Scales below 1 count as 1, so the window jumps fully to the centre. Example: scale 2,
        // window centre at 300 and view centre at 540 gives 300 + 240 / 2 = 420. The width and
        // height are kept.
        float actualScale = Math.max(1.0f, scale);
        float viewCenterX = getWidth()/2f;
        float viewCenterY = getHeight()/2f;
        float edgeOffsetX = Edge.getWidth()/2;
        float edgeCenterX = Edge.LEFT.getCoordinate() + edgeOffsetX;
        float edgeOffsetY = Edge.getHeight()/2;
        float edgeCenterY = Edge.TOP.getCoordinate() + edgeOffsetY;
        float newX = edgeCenterX + (viewCenterX - edgeCenterX) /actualScale;
        float newY = edgeCenterY + (viewCenterY - edgeCenterY) /actualScale;
        Edge.LEFT.setCoordinate(newX - edgeOffsetX);
        Edge.TOP.setCoordinate(newY - edgeOffsetY);
        Edge.RIGHT.setCoordinate(newX + edgeOffsetX);
        Edge.BOTTOM.setCoordinate(newY + edgeOffsetY);
    }

    // Drawing Rect fields
    private RectF mBitmapRect = new RectF();

    // Bounding box buffer
    private RectF imagePointsWRTView;
    /**
     * Scratch rect reused when mapping Edge to image space and back; its contents are valid only
     * right after the call that fills it.
     */
    private RectF tempRectF;

    // Paint objects used for drawing
    private Paint mBorderPaint;
    private Paint mGuidelinePaint;
    private Paint mCornerPaint;
    private Paint mSurroundingAreaOverlayPaint;
    private Paint mBaseOverlayPaint;
    private Paint mBlackOverlayPaint;

    // Input fields
    // Touching
    private Handle mPressedHandle;
    /**
     * Distance between the finger and the grabbed edge or corner, added back in onActionMove so
     * the handle does not jump under the finger.
     */
    private PointF mTouchOffset = new PointF();

    // Styling
    private int mAspectRatioX = 1;
    /**
     * With mAspectRatioX this gives the target ratio X/Y, which is used only while mFixAspectRatio
     * is true.
     */
    private int mAspectRatioY = 1;
    private int mGuidelinesMode = GUIDELINES_ON_TOUCH;

    /**
     * Handle radius is the touch distance for grabbing a corner or edge; snap radius is passed to
     * Handle.updateCropWindow during drags.
     */
    private float mHandleRadius,
            mSnapRadius,
            mBorderThickness,
            mCornerThickness,
            mCornerLength;

    private boolean mFixAspectRatio;

    private boolean hideBecauseOfLayoutChange;
    /**
     * Set in onLayout when a valid centre point exists, and cleared once the image has been
     * re-centred.
     */
    private boolean imageTranslationPending;
    private boolean imageTranslationRequestSent;
    /**
     * True from a DOWN that lands on a handle until UP or CANCEL; MOVE events are handled only
     * while it is set.
     */
    private boolean movingHandle;
    /**
     * False during onLayout's re-zoom; resetImageRectToCenter and onZoomEnd set it again so later
     * transforms clamp the window.
     */
    private boolean shouldAdjustEdges = true;
    /**
     * Image source used by pauseIfGif to rebuild the controller.
     */
    private String mUrl;
    /**
     * Becomes true only once startAnnotationMode finishes, after the zoom animation when one runs,
     * so touches and drawing stay in normal mode until then.
     */
    private boolean anotationModeEnabled = false;
    private DefaultZoomableController.ZoomListener zoomListener;

    /**
     * Does nothing when the mode is unchanged, in which case url and isForVideo are ignored too. A
     * null url fails the precondition check before the mode changes.
     */
    public void setAnnotationModeEnabled(String url, boolean anotationModeEnabled, boolean isForVideo) {
        if(anotationModeEnabled == this.anotationModeEnabled)
            return;
        this.isForVideo = isForVideo;
        mUrl = Preconditions.checkNotNull(url);
        if(anotationModeEnabled)
            startAnnotationMode(isForVideo);
        else{
            stopAnnotationMode();
        }
    }

    /**
     * When run, re-centres the crop window on the view, but only in annotation mode.
     */
    private Runnable moveEdgeToCenterCallback = new Runnable() {
        @Override
        public void run() {
            if (isAnotationModeEnabled()) {
                Edge.moveTo(getWidth() / 2f, getHeight() / 2f);
            }
        }
    };

    /**
     * The flag is cleared before resetZoom, so the resetZoom override does not rebuild a crop
     * window; the minimum zoom saved on entry is restored.
     */
    private void stopAnnotationMode(){
        anotationModeEnabled = false;
        mZoomableController.setEnableDoubleTapToZoom(true);
        mZoomableController.mMinScaleFactor = previousScaleFactor;
        resetZoom();
        invalidate();
    }

    private void resumeIfGif(){
        Animatable animatable = null;
        if (getController() != null) {
            animatable = getController().getAnimatable();
        }
        if(animatable != null)
            animatable.start();
    }

    /**
     * Rebuilds the controller for mUrl with autoplay off and the old controller passed in, so an
     * animated image stops playing; a non-animated image is left alone.
     */
    private void pauseIfGif(){
        Animatable animatable = null;
        if (getController() != null) {
            animatable = getController().getAnimatable();
        }
        if(animatable == null) return;

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(mUrl))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .build();
        PipelineDraweeControllerBuilder controller1 = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(null);
        PipelineDraweeControllerBuilder controller2 =  controller1.setImageRequest(imageRequest)
                        .setOldController(getController()).setAutoPlayAnimations(false);
        PipelineDraweeControllerBuilder controller3 = controller2.setTapToRetryEnabled(false);
        setController(controller3.build());
    }

    /**
     * Image-space point under the view centre, updated on every finite transform and used by
     * onLayout to restore the view after a size change.
     */
    private PointF imagePointAtCenterOfView = new PointF();
    private void startAnnotationMode(boolean isForVideo){
        mBitmapRect = getBitmapRect();
        RectF rectf = mZoomableController.getCurrentImageBounds();

        float scaleFactor = 1;

        PointF maxSizes = getMaxDimentionsForZoom();
        // Zoom needed for the image to fill the margins. Example: on-screen bounds of 1000x500
        // with a 960x1560 maximum give min(0.96, 3.12) = 0.96. Video mode forces 1, so no zoom
        // happens.
        float neededZoomWidth = maxSizes.x / rectf.width();
        float neededZoomHeight = maxSizes.y / rectf.height();
        if(isForVideo){
            neededZoomHeight = neededZoomWidth = 1;
        }
        float scale = Math.min(neededZoomWidth, neededZoomHeight);
        scaleFactor = scale;
        if(scaleFactor != 1) {
            scale = mZoomableController.getScaleFactor()* scaleFactor;
            PointF ap = new PointF(0.5f, 0.5f);
            PointF vp = new PointF(getWidth()/2f, getHeight()/2f);
            ((AnimatedZoomableController)mZoomableController).zoomToPoint(scale, ap, vp, 0, 200, new Runnable() {
                @Override
                public void run() {
                    initCropWindow(getBitmapRect());
                    mZoomableController.setEnableDoubleTapToZoom(false);
                    anotationModeEnabled = true;
                    mZoomableController.mapViewToImage(Edge.toRect(tempRectF), imagePointsWRTView);
                    invalidate();
                }
            });
            // Runs as soon as the animation starts: the fitted scale becomes the minimum, so the
            // user cannot zoom out past it until stopAnnotationMode restores the saved value.
            previousScaleFactor = mZoomableController.mMinScaleFactor;
            mZoomableController.mMinScaleFactor = scale;
        }else{
            previousScaleFactor = mZoomableController.mMinScaleFactor;
            initCropWindow(mBitmapRect);
            mZoomableController.setEnableDoubleTapToZoom(false);
            anotationModeEnabled = true;
            invalidate();
        }
    }

    private PointF getMaxDimentionsForZoom() {
        PointF margins = getZoomMargins();
        // The margins PointF is reused to hold the result: view size minus twice each margin.
        margins.set(getWidth() - margins.x * 2, getHeight() - margins.y * 2);
        return margins;
    }

    private float getAllowedWidth() {
        return getWidth() - mMarginX;
    }

    private float getAllowedHeight() {
        return getHeight() - mMarginY;
    }

    /**
     * Created once, on first use. During a zoom, the crop window follows the gesture and the
     * translate bound is reset to the new window; the end replays the zoom with prevX 1 and turns
     * edge adjustment back on.
     */
    public DefaultZoomableController.ZoomListener getZoomListener() {
        if (zoomListener == null) {
            zoomListener = new DefaultZoomableController.ZoomListener() {
                @Override
                public void onZoom(RectF rect, Matrix matrix, float scale, float x1, float y1,
                                   float gestureX, float gestureY, float prevX) {
                    scaleCropWindow(scale, prevX, gestureX, gestureY);
                    mZoomableController.setTranslateBound(Edge.toRect(null));
                }

                @Override
                public void onZoomEnd(Matrix matrix, float scale, float x1, float y1,
                                      float gestureX, float gestureY) {
                    onZoom(null, matrix, scale, x1, y1, gestureX, gestureY, 1.0f);
                    shouldAdjustEdges = true;
                }
            };
        }
        return zoomListener;
    }

    // Public Methods //////////////////////////////////////////////////////////////////////////////

    /**
     * Set the guidelines mode.
     *
     * @param mode the integer mode to set
     */
    public void setGuidelines(int mode) {
        // Any int is stored; only GUIDELINES_ON, and GUIDELINES_ON_TOUCH while a handle is
        // pressed, make drawGuidelines draw.
        mGuidelinesMode = mode;
        invalidate();
    }

    /**
     * Sets whether the aspect ratio is fixed or not; true fixes the aspect
     * ratio, while false allows it to be changed.
     *
     * @param fixAspectRatio Sets whether the aspect ratio is fixed or not; true
     *                       fixes the aspect ratio, while false allows it to be
     *                       changed.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // The window picks up the new setting the next time initCropWindow runs, such as on
        // resetZoom, final image set or entering annotation mode.
        mFixAspectRatio = fixAspectRatio;
        requestLayout();
    }

    /**
     * Sets the X and Y values of the custom aspect ratio.
     *
     * @param aspectRatioX the int that specifies the new X value of the
     *                     custom aspect ratio
     * @param aspectRatioY the int that specifies the new Y value of the
     *                     custom aspect ratio
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Both values must be positive; a layout is requested only when the ratio is fixed.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;

            if (mFixAspectRatio) {
                requestLayout();
            }
        } else {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
    }

    /**
     * Asynchronous: the callback receives the CropResult with position 0 once Fresco has loaded
     * path. Video mode crops the loaded bitmap; image mode uses the load only as the trigger and
     * crops this view's drawing cache.
     */
    public void getCroppedImage(String path, Callback<CropResult> callback){
        if(isForVideo){
            FrescoLoader.loadImageBitmap(getContext(), path, new Callback<Bitmap>() {
                @Override
                public void call(Bitmap result, int position) {
                    CropResult r = cropBitmap(result);
                    callback.call(r, 0);
                    Log.d("AnnotatableDraweeView:getCroppedImage", "Image croped.");
                }
            });
        }else {
            FrescoLoader.loadImageBitmap(getContext(), path, new Callback<Bitmap>() {
                @Override
                public void call(Bitmap result, int position) {
                    CropResult r = cropBitmap(AnnotatableDraweeView.this.getDrawingCache());
                    callback.call(r, 0);
                    Log.d("AnnotatableDraweeView:getCroppedImage", "Image croped.");
                }
            });
        }
    }

    private CropResult cropBitmap(Bitmap bitmap){
        RectF selection;
        if(isForVideo){
            selection = Edge.toRect(null);
            // The crop window is mapped to fractions of the image and scaled by the bitmap size.
            // Example: (0.25, 0.1, 0.75, 0.6) on 1920x1080 gives x 480, y 108, width min(960,
            // 1440) = 960 and height 540.
            mZoomableController.mapViewToImage(selection, selection);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            selection.set(selection.left * width, selection.top * height, selection.right * width, selection.bottom * height);
            float x = Math.max(Math.min(selection.left, width), 0);
            float y =  Math.max(Math.min(selection.top, height), 0);
            float x2 = Math.min(selection.width(), width - x);
            float y2 = Math.min(selection.height(), height - y);

            Bitmap croppedFile = Bitmap.createBitmap(bitmap, (int)x, (int)y, (int)x2, (int)y2);
            Uri croppedFileUri = FileUtils.saveBitmat(croppedFile, getContext());
            CropResult result = new CropResult();
            result.setCroppedFileUri(croppedFileUri);
            // SelectionRect takes height and width before x and y.
            result.setRect(new SelectionRect(height, width, 0,0));
            result.setSelectionRect(new SelectionRect((int)y2, (int)x2, (int)x, (int)y));
            return result;
        }else {
            int ccx, ccy, ccw, cch;
            // The selection is the union of all tool bounds in view pixels, matching the drawing
            // cache; with no tools, the crop window is used instead.
            if (tools.size() > 0) {
                float left, top, right, bomtom;
                left = tools.get(0).getMinX();
                top = tools.get(0).getMinY();
                right = tools.get(0).getMaxX();
                bomtom = tools.get(0).getMaxY();
                for (int a = 0, len = tools.size(); a < len; a++) {
                    DrawingTool t = tools.get(a);
                    if (t.getMinX() < left)
                        left = t.getMinX();
                    if (t.getMinY() < top)
                        top = t.getMinY();
                    if (t.getMaxX() > right)
                        right = t.getMaxX();
                    if (t.getMaxY() > bomtom)
                        bomtom = t.getMaxY();
                }
                // make the crop area 1.1x
                selection = new RectF(left, top, right, bomtom);
                scale(selection, 1.1f);
            } else {
                selection = Edge.toRect(null);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The origin is clamped into the bitmap, and width and height are cut so the crop ends
            // at the bitmap edge.
            float x = Math.max(Math.min(selection.left, width), 0);
            float y = Math.max(Math.min(selection.top, height), 0);
            ccx = (int) x;
            ccy = (int) y;
            ccw = (int) Math.min(selection.width(), width - x);
            cch = (int) Math.min(selection.height(), height - y);

            Bitmap wholeBm = bitmap;
            Bitmap croppedFile = Bitmap.createBitmap(wholeBm, ccx, ccy, ccw, cch);

            Uri croppedFileUri = FileUtils.saveBitmat(croppedFile, getContext());

            CropResult result = new CropResult();
            result.setCroppedFileUri(croppedFileUri);
            result.setRect(new SelectionRect(height, width, 0,0));
            // The same view rect is turned into image fractions, then into original image pixels
            // via mWidth and mHeight, for the reported selection.
            mZoomableController.mapViewToImage(selection, selection);
            selection.set(selection.left * mWidth, selection.top * mHeight, selection.right * mWidth, selection.bottom * mHeight);
            result.setSelectionRect(new SelectionRect((int)selection.height(), (int)selection.width(),
                    (int)selection.left, (int)selection.top));
            // The result refers to this view's live tools list.
            result.setDrawingTools(tools);
            return result;
        }
    }

    // Private Methods /////////////////////////////////////////////////////////////////////////////

    private void scale(RectF rectF, float scale) {
        // Grows the rect about its centre. Example: a width of 200 from 100 to 300 at 1.1 gains
        // 20, becoming 90 to 310.
        float rW = rectF.right - rectF.left;
        float rH = rectF.bottom - rectF.top;
        float diffY = (scale - 1) * rH;
        rectF.top -= diffY / 2;
        rectF.bottom += diffY / 2;
        float diffX = (scale - 1) * rW;
        rectF.left -= diffX / 2;
        rectF.right += diffX / 2;
    }

    /**
     * Gets the bounding rectangle of the image within this view, clipped to the view bounds.
     */
    private RectF getBitmapRect() {
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) getHierarchy();
        // Before a hierarchy exists the rect is empty, which leaves no area for handles or
        // clamping.
        if (hierarchy == null) {
            return new RectF();
        }

        // Current image bounds in view pixels, cut to the view so a zoomed-in image never reports
        // area off screen.
        RectF rect = mZoomableController.getCurrentImageBounds();
        float left = Math.max(rect.left, 0);
        float top = Math.max(rect.top, 0);
        float right = Math.min(rect.right, getWidth());
        float bottom = Math.min(rect.bottom, getHeight());

        return new RectF(left, top, right, bottom);
    }

    private void initCropWindowWithCurrentBitmap() {
        updateBitmapRect();
        initCropWindow(mBitmapRect);
    }

    private void updateBitmapRect() {
        mBitmapRect = getBitmapRect();
    }
    /**
     * Initialize the crop window within the given bitmap rect.
     */
    private void initCropWindow(RectF bitmapRect) {
        // Edge's minimum crop length is static, so setting it to 75 dp here affects every user of
        // Edge.
        Edge.MIN_CROP_LENGTH_PX = (int) UnitConversionUtils.dipToPixels(getContext(), 75);

        if (mFixAspectRatio) {
            initCropWindowWithFixedAspectRatio(bitmapRect);
        } else {
            // The free window is inset by the smaller of 10 percent and 10 dp. At density 3, a
            // 1000 px wide image is inset 30 px per side, while a 200 px wide one is inset 20 px.
            final float horizontalPadding = UnitConversionUtils.dipToPixels(getContext(), 10);
            final float verticalPadding = UnitConversionUtils.dipToPixels(getContext(), 10);

            Edge.LEFT.setCoordinate(bitmapRect.left + Math.min(bitmapRect.width() * 0.1f, horizontalPadding));
            Edge.TOP.setCoordinate(bitmapRect.top + Math.min(bitmapRect.height() * 0.1f, verticalPadding));
            Edge.RIGHT.setCoordinate(bitmapRect.right - Math.min(bitmapRect.width() * 0.1f, horizontalPadding));
            Edge.BOTTOM.setCoordinate(bitmapRect.bottom - Math.min(bitmapRect.height() * 0.1f, verticalPadding));
        }
    }

    private void initCropWindowWithFixedAspectRatio(RectF bitmapRect) {
        final float bitmapAspectRatio = AspectRatioUtil.calculateAspectRatio(bitmapRect);
        final float targetAspectRatio = getTargetAspectRatio();

        // A wider image keeps its full height with a centred width; otherwise the full width is
        // kept with a centred height. Example: 1600x900 at target 1 gives a centred 900x900
        // window.
        if (bitmapAspectRatio > targetAspectRatio) {
            final float cropWidth = AspectRatioUtil.calculateWidth(bitmapRect.height(), targetAspectRatio);

            Edge.LEFT.setCoordinate(bitmapRect.centerX() - cropWidth / 2f);
            Edge.TOP.setCoordinate(bitmapRect.top);
            Edge.RIGHT.setCoordinate(bitmapRect.centerX() + cropWidth / 2f);
            Edge.BOTTOM.setCoordinate(bitmapRect.bottom);
        } else {
            //noinspection UnnecessaryLocalVariable
            final float bitmapWidth = bitmapRect.width();
            final float cropHeight = AspectRatioUtil.calculateHeight(bitmapWidth, targetAspectRatio);

            Edge.LEFT.setCoordinate(bitmapRect.left);
            Edge.TOP.setCoordinate(bitmapRect.centerY() - cropHeight / 2f);
            Edge.RIGHT.setCoordinate(bitmapRect.right);
            Edge.BOTTOM.setCoordinate(bitmapRect.centerY() + cropHeight / 2f);
        }
    }

    /**
     * Draws the semi-transparent overlay over the areas of the image
     * that are cropped out.
     */
    private void drawDarkenedSurroundingArea(Canvas canvas) {
        final RectF bitmapRect = mBitmapRect;

        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // The strips above and below the window span the image's width and run to the view's top
        // and bottom, while the side strips cover only the window's height, so no area is tinted
        // twice.
        canvas.drawRect(bitmapRect.left, 0, bitmapRect.right, top, mSurroundingAreaOverlayPaint);
        canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, getHeight(), mSurroundingAreaOverlayPaint);
        canvas.drawRect(bitmapRect.left, top, left, bottom, mSurroundingAreaOverlayPaint);
        canvas.drawRect(right, top, bitmapRect.right, bottom, mSurroundingAreaOverlayPaint);
    }

    /**
     * Draws the rule-of-thirds guidelines inside the crop window.
     */
    private void drawGuidelines(Canvas canvas) {
        if (!shouldGuidelinesBeShown()) {
            return;
        }

        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Vertical lines
        final float oneThirdCropWidth = Edge.getWidth() / 3;

        // Two vertical and two horizontal lines split the window into thirds.
        final float x1 = left + oneThirdCropWidth;
        canvas.drawLine(x1, top, x1, bottom, mGuidelinePaint);
        final float x2 = right - oneThirdCropWidth;
        canvas.drawLine(x2, top, x2, bottom, mGuidelinePaint);

        // Horizontal lines
        final float oneThirdCropHeight = Edge.getHeight() / 3;

        final float y1 = top + oneThirdCropHeight;
        canvas.drawLine(left, y1, right, y1, mGuidelinePaint);
        final float y2 = bottom - oneThirdCropHeight;
        canvas.drawLine(left, y2, right, y2, mGuidelinePaint);
    }

    /**
     * Draws the 4 edges of the crop window.
     */
    private void drawBorder(Canvas canvas) {
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        canvas.drawRect(left, top, right, bottom, mBorderPaint);
    }

    /**
     * Draw the corner of crop overlay.
     */
    private void drawCorners(Canvas canvas) {
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Lines are inset by half their thickness, so the thick corner strokes lie inside the
        // window rather than straddling its edge.
        final float lineThickness = mCornerThickness - mBorderThickness;

        // Offset by which the corner lines are moved into the crop window.
        final float lineOffset = lineThickness / 2f;

        // Top left
        canvas.drawLine(left + lineOffset, top, left + lineOffset,
                top + mCornerLength, mCornerPaint);
        canvas.drawLine(left, top + lineOffset, left + mCornerLength, top
                + lineOffset, mCornerPaint);

        // Top right
        canvas.drawLine(right - lineOffset, top, right - lineOffset, top
                + mCornerLength, mCornerPaint);
        canvas.drawLine(right, top + lineOffset, right - mCornerLength, top
                + lineOffset, mCornerPaint);

        // Bottom left
        canvas.drawLine(left + lineOffset, bottom, left + lineOffset, bottom
                - mCornerLength, mCornerPaint);
        canvas.drawLine(left, bottom - lineOffset, left + mCornerLength, bottom
                - lineOffset, mCornerPaint);

        // Bottom right
        canvas.drawLine(right - lineOffset, bottom, right - lineOffset, bottom
                - mCornerLength, mCornerPaint);
        canvas.drawLine(right, bottom - lineOffset, right - mCornerLength, bottom
                - lineOffset, mCornerPaint);
    }

    private boolean shouldGuidelinesBeShown() {
        // In GUIDELINES_ON_TOUCH mode, lines show only between a handle DOWN and the matching UP.
        return mGuidelinesMode == GUIDELINES_ON
                || (mGuidelinesMode == GUIDELINES_ON_TOUCH && mPressedHandle != null);
    }

    private float getTargetAspectRatio() {
        // Float division, so for example 16:9 gives about 1.78.
        return (float) mAspectRatioX / mAspectRatioY;
    }

    @Override
    public void resetZoom() {
        super.resetZoom();
        // After the base reset, the crop window is rebuilt around the new image position, but only
        // in annotation mode.
        if (isAnotationModeEnabled()) {
            initCropWindowWithCurrentBitmap();
        }
    }

    // Handle animations

    private boolean onActionDown(float x, float y) {
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Returns false when no handle is within the handle radius, letting onTouchEvent pass the
        // gesture to the base class for panning.
        mPressedHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, mHandleRadius);
        if (mPressedHandle == null) {
            return false;
        }

        HandleUtil.getOffset(mPressedHandle, x, y, left, top, right, bottom, mTouchOffset);
        invalidate();
        return true;
    }

    private void onActionMove(float x, float y) {
        if (mPressedHandle == null) {
            return;
        }

        x += mTouchOffset.x;
        y += mTouchOffset.y;

        // A fixed ratio uses the variant that keeps the target ratio while dragging; both variants
        // stay within mBitmapRect.
        if (mFixAspectRatio) {
            mPressedHandle.updateCropWindow(x, y, getTargetAspectRatio(), mBitmapRect, mSnapRadius);
        } else {
            mPressedHandle.updateCropWindow(x, y, mBitmapRect, mSnapRadius);
        }
        invalidate();
    }

    private void onActionUp() {
        if (mPressedHandle == null) {
            return;
        }
        // Clearing the handle also hides guidelines shown in GUIDELINES_ON_TOUCH mode.
        mPressedHandle = null;
        invalidate();
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        super.onTransformChanged(transform);
        // A centre point that maps to infinity or NaN is ignored, so the last valid point and
        // window survive.
        PointF imagePointAtCenter = mZoomableController.mapViewToImage(new PointF(getWidth()/2f, getHeight()/2f));
        if(!Float.isInfinite(imagePointAtCenter.x) && !Float.isNaN(imagePointAtCenter.x)) {
            imagePointAtCenterOfView = imagePointAtCenter;
            if (isAnotationModeEnabled()) {
                // The window is kept in image coordinates so onLayout can restore it later.
                mZoomableController.mapViewToImage(Edge.toRect(tempRectF), imagePointsWRTView);

                if (shouldAdjustEdges) {
                    // Unless onLayout has turned it off, the window is pulled back inside the
                    // image's new on-screen rect and panning is bounded by the result.
                    adjustEdgesToUpdatedBitmapRect();
                    mZoomableController.setTranslateBound(Edge.toRect(null));
                }
            }
        }
    }

    private void adjustEdgesToUpdatedBitmapRect() {
        updateBitmapRect();
        // Each edge is fed its own coordinate against the refreshed mBitmapRect with a zero snap
        // radius, so Edge applies its bounds for the image's new position.
        Edge.LEFT.adjustCoordinate(Edge.LEFT.getCoordinate(), 0,
                mBitmapRect, 0, 1);
        Edge.TOP.adjustCoordinate(0, Edge.TOP.getCoordinate(),
                mBitmapRect, 0, 1);
        Edge.BOTTOM.adjustCoordinate(0, Edge.BOTTOM.getCoordinate(),
                mBitmapRect, 0, 1);
        Edge.RIGHT.adjustCoordinate(Edge.RIGHT.getCoordinate(), 0,
                mBitmapRect, 0, 1);
    }

    @Override
    protected void onFinalImageSet() {
        super.onFinalImageSet();
        // Runs on every final image, whatever the mode, so the crop window always matches the
        // loaded image.
        initCropWindowWithCurrentBitmap();
    }

    /**
     * Load and swipe notifications from the base class are ignored here.
     */
    @Override
    public void imageThumbnailLoaded(boolean loaded) { }

    @Override
    public void mainImageLoaded(boolean loaded) { }

    @Override
    public void swipeStarted() { }
}
