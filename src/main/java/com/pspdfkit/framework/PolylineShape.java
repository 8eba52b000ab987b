/*
 * Draws a polyline or polygon from the shape's points. drawContent builds fillPath, either cloudy
 * or straight, and closes it once the shape is finished. When there are more than two points it
 * fills the interior with strokePaint, then draws the border with fillPaint if there is one. For
 * opacity below 1 the drawing goes into an offscreen layer, and drawPathWithClear clears the area
 * under the border before drawing it. The translucent border therefore replaces the interior fill
 * rather than blending with it, and restoring the layer composites the result once.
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

import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public final class PolylineShape extends PointShape {
    private final Path fillPath = new Path();
    private final Path strokePath = new Path();
    private final Matrix scaleMatrix = new Matrix();
    private final Rect clipBounds = new Rect();

    public PolylineShape(int strokeColor, int fillColor, float strokeWidth, float opacity, BorderStylePreset stylePreset) {
        super(strokeColor, fillColor, strokeWidth, opacity, stylePreset);
    }

    public PolylineShape() {
        this(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID);
    }

    @Override
    protected final void drawContent(Canvas canvas, Paint fillPaint, Paint strokePaint, float canvasScale) {
        if (this.points.size() < 2) {
            return;
        }
        if (hasCloudyEffect()) {
            CloudPaths.polyline(this.points, this.scaledEffectIntensity, this.fillPath, isFinished());
            this.fillPath.setFillType(Path.FillType.WINDING);
        } else {
            this.fillPath.reset();
            // The loop below starts at index 0, so the first segment has zero length.
            this.fillPath.moveTo(this.points.get(0).x, this.points.get(0).y);
            for (int i = 0; i < this.points.size(); i++) {
                this.fillPath.lineTo(this.points.get(i).x, this.points.get(i).y);
            }
            if (isFinished()) {
                this.fillPath.close();
            }
            // EVEN_ODD leaves the overlapping areas of a self-intersecting polygon unfilled.
            this.fillPath.setFillType(Path.FillType.EVEN_ODD);
        }
        // prevCount is restored at the end, which also pops the layer saved below.
        int prevCount = canvas.save();
        if (getOpacity() < 1.0f) {
            // The layer is limited to the current clip when there is one; getClipBounds returns
            // false for an empty clip, and then the whole canvas is used.
            if (canvas.getClipBounds(this.clipBounds)) {
                canvas.saveLayer(this.clipBounds.left, this.clipBounds.top, this.clipBounds.right, this.clipBounds.bottom, null);
            } else {
                canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null);
            }
        }
        // The interior is filled only for more than two points, because a two-point path has no
        // area.
        if (strokePaint != null && this.points.size() > 2) {
            if (canvasScale != 1.0f) {
                this.scaleMatrix.setScale(canvasScale, canvasScale);
                RectUtils.transformPath(this.fillPath, this.strokePath, this.scaleMatrix);
                canvas.drawPath(this.strokePath, strokePaint);
            } else {
                canvas.drawPath(this.fillPath, strokePaint);
            }
        }
        if (hasBorder()) {
            if (canvasScale != 1.0f) {
                this.scaleMatrix.setScale(canvasScale, canvasScale);
                RectUtils.transformPath(this.fillPath, this.strokePath, this.scaleMatrix);
                drawPathWithClear(canvas, this.strokePath, fillPaint, strokePaint);
            } else {
                drawPathWithClear(canvas, this.fillPath, fillPaint, strokePaint);
            }
        }
        canvas.restoreToCount(prevCount);
    }

    /**
     * The CLEAR pass is needed only when an interior was drawn and the layer is translucent; it
     * punches out the interior under the border before the border is drawn.
     */
    private void drawPathWithClear(Canvas canvas, Path path, Paint fillPaint, Paint strokePaint) {
        if (strokePaint != null && this.points.size() > 2 && getOpacity() < 1.0f) {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, fillPaint);
            fillPaint.setXfermode(null);
        }
        canvas.drawPath(path, fillPaint);
    }
}
