/*
 * Renders a free-text annotation as a view group that hosts a content view for the text and an
 * overlay view stacked above it, and paints the annotation's border and fill polygon itself
 * underneath them. It works in one of two modes, chosen by whether the content view is using the
 * page matrix. Outside that mode the content view is scaled by page zoom times a text scale
 * factor. In that mode the content is measured to fit this view's measured size instead.
 * transformView records the page matrix that measuring, layout, scaling and border drawing all
 * read. Layout and scaling read the annotation without a null check, so setAnnotation has to come
 * first.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.framework.views.page.PageGroupLayout;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public final class FreeTextAnnotationView extends ViewGroup implements AnnotationViewInterface, AnnotationPageItem<FreeTextAnnotation> {

    /**
     * Read only to adjust the border color for grayscale and inverted-color display.
     */
    private final PdfConfiguration pdfConfiguration;
    /**
     * Page-to-screen matrix from the last transformView call (identity until then); its scale
     * value is the zoom factor used throughout.
     */
    private final Matrix pageMatrix = new Matrix();

    private AnnotationContentView annotationView;
    private AnnotationOverlayView overlayView;
    /**
     * Zoom scale from the last transformView, reapplied to the content view when isLocked switches
     * it onto the page matrix.
     */
    private float scale;
    /**
     * Scratch rectangles passed to the annotation's bounds getters so measuring and drawing do not
     * allocate on each pass.
     */
    private RectF boundingBoxTemp = new RectF();
    private final RectF contentBoundsTemp = new RectF();
    /**
     * Stays NORMAL unless the annotation is fully opaque; draw paints blendPaint only when it
     * differs from NORMAL.
     */
    private BlendMode blendMode = BlendMode.NORMAL;
    private Paint blendPaint = new Paint();
    private Rect visibleRect = new Rect();

    /**
     * Null until applyAnnotationStyle runs; dispatchDraw skips the border while it is null.
     */
    private PolylineShape borderDrawer;

    private Matrix rotationMatrix = new Matrix();
    /**
     * Four reusable polygon corners in order top-left, top-right, bottom-right, bottom-left before
     * any rotation.
     */
    private List<PointF> cornerPoints = new ArrayList<>();
    private Paint borderPaint = new Paint();
    private Paint backgroundPaint = new Paint();

    /**
     * Starts the content view on an identity matrix at scale 1, with its own alpha and background
     * off: this group applies alpha through setAlpha, and the border shape fills with the content
     * view's background color. The overlay is added second so it draws above the text.
     */
    public FreeTextAnnotationView(final Context context, PdfDocument document, PdfConfiguration configuration) {
        super(context);
        this.pdfConfiguration = configuration;
        annotationView = new AnnotationContentView(context, document, configuration);
        annotationView.transformView(pageMatrix, 1.f);
        annotationView.setUseAlpha(false);
        annotationView.setDrawBackground(false);
        addView(annotationView);
        overlayView = new AnnotationOverlayView(context, configuration);
        addView(overlayView);

        // Lets this group's own draw() run, which is where the blend rectangle is painted.
        setWillNotDraw(false);

        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Exactly four corners are created once and reused by every dispatchDraw.
        for(int i = 0; i < 4; ++i) {
            this.cornerPoints.add(new PointF());
        }
    }

    @Override
    public FreeTextAnnotation getAnnotation() {
        return annotationView.getAnnotation();
    }

    @Override
    public void setAnnotation(FreeTextAnnotation annotation) {
        // Both children get the annotation, then this group copies the content view's layout
        // params so the page positions it the same way; scale, rotation and style all depend on
        // the new annotation.
        annotationView.setAnnotation(annotation);
        overlayView.setAnnotation(annotation);
        setLayoutParams(annotationView.getLayoutParams());
        updateScaleAndRotation();
        applyAnnotationStyle();
    }

    /**
     * Rebuilds opacity, blend mode, background color and border shape from the annotation; does
     * nothing when no annotation is set.
     */
    private void applyAnnotationStyle() {
        final FreeTextAnnotation annotation = getAnnotation();

        if (annotation == null) {
            return;
        }

        final float alpha = annotation.getAlpha();
        setAlpha(alpha);
        // Blending is only honored at full opacity; for example alpha 0.5 gives NORMAL and a
        // transparent background, so translucency comes only from setAlpha.
        if (alpha == 1.f) {
            blendMode = annotation.getBlendMode();
            blendPaint = AnnotationViewUtils.applyBlendMode(blendPaint, blendMode);
        } else {
            blendMode = BlendMode.NORMAL;
        }

        if (alpha == 1.f) {
            setBackgroundColor(AnnotationViewUtils.getBlendModeBackgroundColor(annotation.getBlendMode()));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // A new border shape is built on each call: stroke color adjusted for the configuration's
        // grayscale and invert flags, fill taken from the content view's background color, and the
        // annotation's width, style, effect and dash array.
        borderDrawer = new PolylineShape(
            RectUtils.adjustColor(annotation.getBorderColor(),
                pdfConfiguration.isToGrayscale(),
                pdfConfiguration.isInvertColors()),
            annotationView.getAnnotationBackgroundColor(),
            annotation.getBorderWidth(),
            1.0f,
            new BorderStylePreset(
                annotation.getBorderStyle(),
                annotation.getBorderEffect(),
                annotation.getBorderEffectIntensity(),
                annotation.getBorderDashArray()
            )
        );
    }

    public AnnotationContentView getAnnotationView() {
        return annotationView;
    }

    @Override
    public void hide() {
        // Besides hiding both children, recomputes scale, rotation and style from the current
        // annotation.
        this.annotationView.hide();
        this.overlayView.hide();
        updateScaleAndRotation();
        applyAnnotationStyle();
    }

    @Override
    public void show() {
        this.annotationView.show();
        this.overlayView.show();
        setLayoutParams(annotationView.getLayoutParams());
    }

    @Override
    public boolean isEditing() {
        return annotationView.isEditing();
    }

    /**
     * Reports true without further work if the content view already uses the page matrix.
     * Otherwise, a successful lock hands the stored page matrix and scale to the content view and
     * re-lays out this group in the new mode.
     */
    @Override
    public boolean isLocked() {
        if (annotationView.isUsingPageMatrix()) {
            return true;
        }
        boolean lock = annotationView.isLocked();
        if (lock) {
            annotationView.transformView(pageMatrix, scale);
            updateScaleAndRotation();
            requestLayout();
            invalidate();
        }
        return lock;
    }

    @Override
    public void release() {
        // Only acts in page-matrix mode; resetting to an identity matrix at scale 1 hands zooming
        // back to setScaleX/Y in updateScaleAndRotation.
        if (!annotationView.isUsingPageMatrix()) {
            return;
        }
        annotationView.release();
        annotationView.transformView(new Matrix(), 1.f);
        updateScaleAndRotation();
        requestLayout();
        invalidate();
    }

    private void notifyReadyForDisplay(OnReadyForDisplayListener<FreeTextAnnotation> listener, AnnotationPageItem<FreeTextAnnotation> item) {
        // The listener is given this wrapper, not the inner item the content view reports.
        listener.onReadyForDisplay(this);
    }

    @Override
    public void setOnReadyForDisplayListener(final OnReadyForDisplayListener<FreeTextAnnotation> listener) {
        annotationView.setOnReadyForDisplayListener(item -> notifyReadyForDisplay(listener, item));
    }

    @Override
    public void transformView(Matrix matrix, float scale) {
        // The matrix is stored before the scale update because the zoom read there comes from
        // pageMatrix. The layout params of this view and of the overlay are cast to
        // PageLayoutParams; the overlay's screen rect is copied from this view's, and its page
        // rect is recomputed from the matrix.
        pageMatrix.set(matrix);
        updateScaleAndRotation();
        PageGroupLayout.PageLayoutParams layoutParams = (PageGroupLayout.PageLayoutParams) getLayoutParams();

        PageGroupLayout.PageLayoutParams overlayLayoutParams = (PageGroupLayout.PageLayoutParams) overlayView.getLayoutParams();
        overlayLayoutParams.pageRect.getScreenRect().set(layoutParams.pageRect.getScreenRect());
        overlayLayoutParams.pageRect.updatePageRect(matrix);

        overlayView.transformView(matrix, scale);

        this.scale = scale;
        // The content view only receives the matrix in page-matrix mode; otherwise the zoom
        // reaches it through view scaling.
        if (annotationView.isUsingPageMatrix()) {
            annotationView.transformView(matrix, scale);
        }
    }

    /**
     * Outside page-matrix mode the content view is scaled by text scale times zoom, for example 1
     * × 2 = 2 at double zoom. In that mode it gets only the text scale, because the matrix carries
     * the zoom. Rotation is the annotation's rotation in degrees.
     */
    private void updateScaleAndRotation() {
        final float scale = getTextScale();
        if (!annotationView.isUsingPageMatrix()) {
            final float zoom = MatrixUtils.scaleValue(1.f, pageMatrix);
            annotationView.setScaleX(scale * zoom);
            annotationView.setScaleY(scale * zoom);
        } else {
            annotationView.setScaleX(scale);
            annotationView.setScaleY(scale);
        }
        annotationView.setRotation(getAnnotation().getRotation());
    }

    @Override
    public boolean shouldHandleZoom(boolean zoomIn) {
        return annotationView.shouldHandleZoom(zoomIn);
    }

    @Override
    public boolean onVisibleRectChanged(RectF visibleRect) {
        // Outside page-matrix mode this returns true without forwarding to the content view.
        return !annotationView.isUsingPageMatrix() || annotationView.onVisibleRectChanged(visibleRect);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This group keeps the size given by its spec; only the content view's size depends on the
        // mode, and the overlay is forced to match this group exactly.
        if (annotationView.isUsingPageMatrix()) {
            measureScaled();
        } else {
            measureUnscaled();
        }
        overlayView.measure(
            MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    private void measureUnscaled() {
        if (getAnnotation() == null) {
            return;
        }

        // Content size with the text insets subtracted, in unscaled units, since view scaling
        // supplies zoom; for example a 200×100 box with 10 on every side gives 180×80. The height
        // is used as an absolute value.
        final Size size = getContentSize(true);
        final int width = MeasureSpec.makeMeasureSpec((int) size.width, MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec((int) Math.abs(size.height), MeasureSpec.EXACTLY);
        annotationView.measure(width, height);
    }

    private void measureScaled() {
        if (getAnnotation() == null) {
            return;
        }

        // Check if content+padding already fits.
        Size sizeWithInsets = getContentSize(false);
        // For example a measured size of 400×200 with a 200×100 full content size gives scale 2.
        final float scale = Math.min(Math.abs(getMeasuredWidth() / sizeWithInsets.width), Math.abs(getMeasuredHeight() / sizeWithInsets.height));

        // Check content only size.
        Size contentOnlySize = getContentSize(true);
        contentOnlySize = new Size(contentOnlySize.width * scale, contentOnlySize.height * scale);

        final double angle = Math.toRadians(getAnnotation().getRotation());
        // Axis-aligned extent of the rotated content; at 90° a 100×50 content gives roughly w=50
        // and h=100.
        double w = Math.abs(contentOnlySize.width * Math.cos(angle)) + Math.abs(contentOnlySize.height * Math.sin(angle));
        double h = Math.abs(contentOnlySize.width * Math.sin(angle)) + Math.abs(contentOnlySize.height * Math.cos(angle));

        // Figure out how big view would need to be to fit content and padding.
        final EdgeInsets inset = getAnnotation().getTextInsets();
        final float horizontalInsets = inset.left + inset.right;
        final float verticalInsets = inset.top + inset.bottom;
        float newScale = MatrixUtils.scaleValue(1.f, pageMatrix) * getTextScale();
        final float textScale = getTextScale();
        // Fits the rotated content into the measured size minus the insets scaled by zoom times
        // text scale. The result is divided by the text scale because updateScaleAndRotation also
        // scales the content view by it.
        newScale = (float) Math.min(Math.abs((getMeasuredWidth() - horizontalInsets * newScale) / w), Math.abs((getMeasuredHeight() - verticalInsets * newScale) / h)) / textScale;
        final int width = MeasureSpec.makeMeasureSpec((int) (contentOnlySize.width * newScale), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec((int) Math.abs(contentOnlySize.height * newScale), MeasureSpec.EXACTLY);
        annotationView.measure(width, height);
    }

    /**
     * With the flag true the annotation's text insets are subtracted; with false a new default
     * EdgeInsets is subtracted instead. Both size calculations in this class rely on this.
     */
    private Size getContentSize(boolean ignoreInsets) {
        final EdgeInsets inset;
        if (ignoreInsets) {
            inset = getAnnotation().getTextInsets();
        } else {
            inset = new EdgeInsets();
        }
        final float horizontalInsets = inset.left + inset.right;
        final float verticalInsets = inset.top + inset.bottom;

        // An internal content size, when present, takes precedence over the bounding box; flipped
        // content swaps width and height, and sorting keeps both positive.
        RectF overrideBoundingBox = getAnnotation().getInternal().getContentSize(contentBoundsTemp);
        if (overrideBoundingBox != null) {
            if (getAnnotation().getInternal().needsFlippedContentSize()) {
                overrideBoundingBox = new RectF(0, 0, overrideBoundingBox.height(), overrideBoundingBox.width());
            }
            overrideBoundingBox.sort();
            return new Size(overrideBoundingBox.width() - horizontalInsets,
                overrideBoundingBox.height() - verticalInsets);
        }

        final int rotation = getAnnotation().getRotation();
        final RectF boundingBox = getAnnotation().getBoundingBox(boundingBoxTemp);
        boundingBox.sort();
        // At 90° or 270° the page-aligned box is transposed relative to the text, so for example a
        // 100×300 box yields content 300 wide (minus horizontal insets) and 100 high.
        if (rotation == 90 || rotation == 270) {
            return new Size(boundingBox.height() - horizontalInsets, boundingBox.width() - verticalInsets);
        } else {
            return new Size(boundingBox.width() - horizontalInsets, boundingBox.height() - verticalInsets);
        }
    }

    /**
     * Rotates the full content size to its axis-aligned extent and returns the largest factor that
     * fits it inside the bounding box. With no rotation and content equal to the box the result is
     * 1. The box is not sorted here; the absolute values cover inverted boxes.
     */
    private float getTextScale() {
        Size contentSize = getContentSize(false);
        final double angle = Math.toRadians(getAnnotation().getRotation());
        double w = Math.abs(contentSize.width * Math.cos(angle)) + Math.abs(contentSize.height * Math.sin(angle));
        double h = Math.abs(contentSize.width * Math.sin(angle)) + Math.abs(contentSize.height * Math.cos(angle));
        final RectF boundingBox = getAnnotation().getBoundingBox(boundingBoxTemp);
        return (float) Math.min(Math.abs(boundingBox.width() / w), Math.abs(boundingBox.height() / h));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content view is measured again here with the current mode before it is positioned.
        if (!annotationView.isUsingPageMatrix()) {
            measureUnscaled();
        } else {
            measureScaled();
        }

        final EdgeInsets inset = getAnnotation().getTextInsets();
        // The content is centered, then shifted by half the inset difference scaled by zoom times
        // text scale. For example left 10, right 0 and a factor of 1 moves it 5 pixels right.
        final float horizontalOffset = inset.left - inset.right;
        final float verticalOffset = inset.top - inset.bottom;
        final float newScale = MatrixUtils.scaleValue(1.f, pageMatrix) * getTextScale() * 0.5f;
        final int left = (int) ((getWidth() - annotationView.getMeasuredWidth()) / 2 + horizontalOffset * newScale);
        final int top = (int) ((getHeight() - annotationView.getMeasuredHeight()) / 2 + verticalOffset * newScale);
        annotationView.layout(left, top, left + annotationView.getMeasuredWidth(), top + annotationView.getMeasuredHeight());
        overlayView.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public void recycle() {
        annotationView.recycle();
        overlayView.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // A non-normal blend mode is painted as a rectangle over the visible area first, so the
        // border, text and overlay draw on top of it; the canvas is then restored to the saved
        // count.
        final int save = canvas.save();
        if (blendMode != BlendMode.NORMAL && getLocalVisibleRect(visibleRect)) {
            RectUtils.drawRect(canvas, visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom, blendPaint);
        }
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn before the children, so the text appears above it.
        if (this.borderDrawer != null) {
            final EdgeInsets inset = getAnnotation().getTextInsets();
            final float newScale = 1.0f * MatrixUtils.scaleValue(1.0f, this.pageMatrix) * this.getTextScale();
            final float offset = this.getAnnotation().getBorderWidth() * newScale / 2.0f;
            // Any rotation that is not a multiple of 180 takes this branch. The corners come from
            // the content view's scaled size, centered in this group, then rotated about the
            // center. scaleX is used for both sides; updateScaleAndRotation always sets scaleX and
            // scaleY equal.
            if (this.getAnnotation().getRotation() % 180 != 0) {
                this.rotationMatrix.setRotate((float)this.getAnnotation().getRotation(), (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
                int annotViewWidth = (int)((float)this.annotationView.getWidth() * this.annotationView.getScaleX());
                int annotViewHeight = (int)((float)this.annotationView.getHeight() * this.annotationView.getScaleX());
                this.cornerPoints.get(0).set((float)(this.getWidth() / 2 - annotViewWidth / 2), (float)(this.getHeight() / 2 - annotViewHeight / 2));
                this.cornerPoints.get(1).set((float)(this.getWidth() / 2 + annotViewWidth / 2), (float)(this.getHeight() / 2 - annotViewHeight / 2));
                this.cornerPoints.get(2).set((float)(this.getWidth() / 2 + annotViewWidth / 2), (float)(this.getHeight() / 2 + annotViewHeight / 2));
                this.cornerPoints.get(3).set((float)(this.getWidth() / 2 - annotViewWidth / 2), (float)(this.getHeight() / 2 + annotViewHeight / 2));
                MatrixUtils.mapPoints(this.cornerPoints, this.rotationMatrix);
            } else {
                // Unrotated corners sit at the insets scaled by zoom times text scale, plus half
                // the border width, so the stroke stays inside the view; for example a width of 2
                // at scale 1 adds 1 on each side.
                this.cornerPoints.get(0).set(inset.left * newScale + offset, inset.top * newScale + offset);
                this.cornerPoints.get(1).set((float)this.getWidth() - (inset.right * newScale + offset), inset.top * newScale + offset);
                this.cornerPoints.get(2).set((float)this.getWidth() - (inset.right * newScale + offset), (float)this.getHeight() - (inset.bottom * newScale + offset));
                this.cornerPoints.get(3).set(inset.left * newScale + offset, (float)this.getHeight() - (inset.bottom * newScale + offset));
            }
            this.borderDrawer.setPoints(this.cornerPoints);
            this.borderDrawer.finish();
            // The polygon is drawn through the page matrix at a scale of 1.0, with the border
            // paint for the stroke and the background paint for the fill.
            this.borderDrawer.drawWithMatrix(canvas, this.borderPaint, this.backgroundPaint, this.pageMatrix, 1.0f);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public View getView() {
        return this;
    }
}
