package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pspdfkit.framework.utilities.MatrixUtils;

/**
 * Drawable implemented a sane default to ease implementation of drawable objects.
 */
public abstract class BaseDrawable implements RenderableShape {

    /** The current state of this object. Only modified by setState */
    private int state = RenderState.HIDDEN;

    /** Color */
    private int color;

    /** Stroke width, scaled by the document matrix when painting */
    private float strokeWidth;

    /**
     * Opacity. 0.0f is completely invisible, 1.0f is opaque.
     */
    private float opacity;

    /**
     * Anti-aliased, dithered paints that differ only in style.
     */
    public static Paint createStrokePaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static Paint createFillPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    BaseDrawable(final int color, final float width, final float opacity) {
        this.color = color;
        this.strokeWidth = width;
        this.opacity = opacity;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final void setState(final int state) {
        this.state = state;
    }

    @Override
    public final void drawWithMatrix(final Canvas canvas, final Paint strokePaint, final Paint fillPaint, Matrix docMatrix, float zoomScale) {
        // When isDrawable is false, paint setup and onScaleChanged are skipped too.
        if (!isDrawable()) {
            return;
        }

        // Here the stroke width is not divided by zoom; drawContent gets zoomScale and scales
        // coordinates instead. onScaleChanged runs after applyPaint and before drawContent, so
        // content can use what it computes.
        applyPaint(strokePaint, fillPaint, docMatrix, 1.0f);
        onScaleChanged(docMatrix, zoomScale);
        drawContent(canvas, strokePaint, fillPaint, zoomScale);
    }

    @Override
    public final void drawClipped(final Canvas canvas, final Paint strokePaint, final Paint fillPaint, Matrix docMatrix, float zoomScale) {
        if (!isDrawable()) {
            return;
        }

        // The reverse split: the stroke width is divided by zoomScale, and the content is drawn at
        // 1.0f.
        applyPaint(strokePaint, fillPaint, docMatrix, zoomScale);
        onScaleChanged(docMatrix, zoomScale);
        drawContent(canvas, strokePaint, fillPaint, 1.0f);
    }

    /**
     * Override in subclass to add custom logic when the zoom level changes before a redraw.
     *
     * @param matrix The current view matrix.
     * @param zoomScale The current user zoom scale, 1.0f is without zoom.
     */
    protected void onScaleChanged(Matrix matrix, float zoomScale) {
    }

    /** Called to apply the paint for this drawable. You SHOULD call super! */
    protected void applyPaint(final Paint strokePaint, final Paint fillPaint, Matrix docMatrix, float zoomScale) {
        strokePaint.setColor(color);
        // Must follow setColor, which also sets alpha from the color. An opacity of 0.5f gives
        // Math.round(127.5f) = 128.
        strokePaint.setAlpha(Math.round(opacity * 255.0f));
        // Example: if scaleValue maps width 2 to 6, a zoom of 2 gives a stroke of 3.
        strokePaint.setStrokeWidth(MatrixUtils.scaleValue(strokeWidth, docMatrix) / zoomScale);
    }

    /** Determines if this drawable should be actually painted. */
    protected boolean isDrawable() {
        // Always drawable by default; subclasses add conditions.
        return true;
    }

    /** Draw the object. The passed paint is the stroke paint with pre-applied color and stroke width. */
    protected abstract void drawContent(final Canvas canvas, final Paint strokePaint, final Paint fillPaint, final float zoomScale);

    public final int getColor() {
        return color;
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    public final float getStrokeWidth() {
        return strokeWidth;
    }

    public final void setStrokeWidth(final float width) {
        this.strokeWidth = width;
    }

    public final float getOpacity() {
        return opacity;
    }

    public final void setOpacity(final float opacity) {
        this.opacity = opacity;
    }
}
