/*
 * Draws a rectangle or an ellipse that is either set directly through setRect or drawn out by
 * dragging through updateFromPoint. The first updateFromPoint call only stores an anchor. Later
 * calls span the rect from the anchor to the touch once the drag leaves a dead zone on both axes.
 * Before any rect exists, a short drag produces a square the size of the dead zone. drawContent
 * insets the rect by half the stroke and builds a cloudy or plain path. It fills the path with
 * strokePaint and then draws the border with fillPaint, using a layer and a CLEAR pass when the
 * opacity is below 1.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public final class RectOrOvalShape extends BorderedDrawable {
    /**
     * An anchor of -1,-1 means no anchor has been stored yet.
     */
    private float anchorX;
    private float anchorY;
    private final Rect clipRect;
    private final ShapeKind shapeKind;
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final Path scaledPath = new Path();
    private final Matrix scaleMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Becomes true once any rect has been set; after that, updates inside the dead zone leave the
     * rect unchanged.
     */
    private boolean rectSet = false;

    public enum ShapeKind {
        SQUARE,
        CIRCLE
    }

    public RectOrOvalShape(int strokeColor, int fillColor, float strokeWidth, float opacity, BorderStylePreset stylePreset, ShapeKind shapeKind) {
        super(strokeColor, fillColor, strokeWidth, opacity, stylePreset);
        this.anchorX = -1.0f;
        this.anchorY = -1.0f;
        this.clipRect = new Rect();
        this.shapeKind = shapeKind;
    }

    public RectOrOvalShape(ShapeKind shapeKind) {
        this(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, shapeKind);
    }

    public final void setRect(float left, float top, float right, float bottom) {
        this.rect.set(left, top, right, bottom);
        // Sorting keeps left <= right and top <= bottom whatever order the corners come in.
        this.rect.sort();
        this.rectSet = true;
    }

    public final void setRect(RectF rect) {
        setRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final RectF getRect() {
        // Returns the live internal rect, so changes made by the caller affect drawing.
        return this.rect;
    }

    public final ShapeKind getShapeKind() {
        return this.shapeKind;
    }

    @Override
    public final void updateFromPoint(PointF point, Matrix matrix, float screenScale) {
        float dx;
        float dy;
        if (this.anchorX != -1.0f && this.anchorY != -1.0f) {
            // The dead zone is the larger of a touch radius, 32 mapped through the matrix, and
            // twice the visual stroke radius including any cloud bumps.
            float touchRadius = MatrixUtils.mapLength(32.0f, matrix) / screenScale;
            float effectRadius = MatrixUtils.mapLength(getStrokeWidth(), matrix) / screenScale;
            if (hasCloudyEffect()) {
                effectRadius += this.scaledEffectIntensity * 4.25f;
            }
            float deadZone = Math.max(effectRadius * 2.0f, touchRadius);
            // Example: anchor (100,100) with a dead zone of 32. A touch at (150,140) exceeds it on
            // both axes, so the rect becomes (100,100,150,140).
            if (Math.abs(point.x - this.anchorX) >= deadZone && Math.abs(point.y - this.anchorY) >= deadZone) {
                this.rect.set(this.anchorX, this.anchorY, point.x, point.y);
                this.rect.sort();
                this.rectSet = true;
                return;
            } else if (!this.rectSet) {
                // dx and dy are the sign of the offset, defaulting to +1 when the offset is zero.
                if (Math.abs(point.x - this.anchorX) > 0.0f) {
                    dx = (point.x - this.anchorX) / Math.abs(point.x - this.anchorX);
                } else {
                    dx = 1.0f;
                }
                if (Math.abs(point.y - this.anchorY) > 0.0f) {
                    dy = (point.y - this.anchorY) / Math.abs(point.y - this.anchorY);
                } else {
                    dy = 1.0f;
                }
                this.rect.set(this.anchorX, this.anchorY, (dx * deadZone) + this.anchorX, (deadZone * dy) + this.anchorY);
                this.rect.sort();
                this.rectSet = true;
                return;
            } else {
                return;
            }
        }
        this.anchorX = point.x;
        this.anchorY = point.y;
    }

    @Override
    protected final void drawContent(Canvas canvas, Paint fillPaint, Paint strokePaint, float canvasScale) {
        // A rect with zero or negative width or height draws nothing.
        if (this.rect.width() <= 0.0f || this.rect.height() <= 0.0f) {
            return;
        }
        this.path.reset();
        boolean isCircle = true;
        this.bounds.set(this.rect);
        // Insetting by half the stroke keeps the stroke inside the rect.
        this.bounds.inset(this.scaledStrokeWidth / 2.0f, this.scaledStrokeWidth / 2.0f);
        // If the inset collapsed the width, an inset of width-1 reopens it to 2-width. For
        // example, left 12 and right 8 (width -4) become 7 and 13, a width of 6; the sort below
        // restores the order.
        if (this.bounds.width() <= 0.0f) {
            this.bounds.inset(this.bounds.width() - 1.0f, 0.0f);
        }
        if (this.bounds.height() <= 0.0f) {
            this.bounds.inset(0.0f, this.bounds.height() - 1.0f);
        }
        this.bounds.sort();
        if (this.shapeKind == ShapeKind.SQUARE) {
            isCircle = false;
        } else if (this.shapeKind != ShapeKind.CIRCLE) {
            // Reached for a null shapeKind, since only SQUARE and CIRCLE have paths.
            throw new IllegalStateException("Shape type is not implemented: " + this.shapeKind);
        }
        if (isCircle) {
            if (hasCloudyEffect()) {
                CloudPaths.oval(this.bounds, this.scaledEffectIntensity, this.path);
            } else {
                // Corner radii of half the width and half the height make the rounded rect an
                // ellipse.
                ShapePaths.addRoundRect(this.bounds, this.bounds.width() / 2.0f, this.bounds.height() / 2.0f, this.path);
            }
        } else if (hasCloudyEffect()) {
            CloudPaths.rect(this.bounds, this.scaledEffectIntensity, this.path);
        } else {
            ShapePaths.addRoundRect(this.bounds, 0.0f, 0.0f, this.path);
        }
        // prevCount is restored at the end, which also pops the translucent layer.
        int prevCount = canvas.save();
        if (getOpacity() < 1.0f) {
            if (canvas.getClipBounds(this.clipRect)) {
                canvas.saveLayer(this.clipRect.left, this.clipRect.top, this.clipRect.right, this.clipRect.bottom, null);
            } else {
                canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null);
            }
        }
        if (canvasScale != 1.0f) {
            this.scaleMatrix.setScale(canvasScale, canvasScale);
            RectUtils.transformPath(this.path, this.scaledPath, this.scaleMatrix);
            if (strokePaint != null) {
                canvas.drawPath(this.scaledPath, strokePaint);
            }
            drawPathWithClear(canvas, this.scaledPath, fillPaint, strokePaint);
        } else {
            if (strokePaint != null) {
                canvas.drawPath(this.path, strokePaint);
            }
            drawPathWithClear(canvas, this.path, fillPaint, strokePaint);
        }
        canvas.restoreToCount(prevCount);
    }

    private void drawPathWithClear(Canvas canvas, Path path, Paint fillPaint, Paint strokePaint) {
        // Without a border only the strokePaint interior is drawn.
        if (!hasBorder()) {
            return;
        }
        // For a translucent layer the area is cleared first, so the border replaces the interior
        // fill instead of blending with it.
        if (strokePaint != null && getOpacity() < 1.0f) {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, fillPaint);
            fillPaint.setXfermode(null);
        }
        canvas.drawPath(path, fillPaint);
    }
}
