/*
 * Draws an open line through a list of points, with an optional decoration at each end.
 * drawContent calls computeLineEnd once for the start and once for the end. Each call writes its
 * result into the shared fields lineStartX, lineStartY and lineAngle, so the caller copies them
 * before the next call. The line path is then built, either straight or cloudy, scaled to the
 * canvas and stroked. Each end that is not NONE is drawn by drawLineEnd, which changes the fill
 * paint's path effect and cap for the decoration and then restores them.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;

public class LineEndsShape extends PointShape {
    /**
     * first is the decoration at points[0] and second is the decoration at the last point.
     */
    private Pair<LineEndType, LineEndType> lineEnds;
    /**
     * Scratch outputs of computeLineEnd; each call overwrites them.
     */
    private float lineStartX;
    private float lineStartY;
    private float lineAngle = 0.0f;
    /**
     * Holds the unscaled line in shape coordinates; it is rebuilt on every drawContent.
     */
    protected final Path path = new Path();
    private final Path strokePath = new Path();
    /**
     * Reused both to place line ends and to scale the line path to the canvas, so it holds no
     * state between draws.
     */
    private final Matrix scaleMatrix = new Matrix();
    /**
     * Passed with arrowLength to LineEnds.computeCoordinate; arrowLength is recomputed whenever
     * the scale changes.
     */
    private float arrowWidth = 1.75f;
    private float arrowLength = 12.0f;

    public LineEndsShape(int strokeColor, int fillColor, float strokeWidth, float opacity, BorderStylePreset stylePreset, Pair<LineEndType, LineEndType> lineEnds) {
        super(strokeColor, fillColor, strokeWidth, opacity, stylePreset);
        this.lineEnds = lineEnds;
    }

    public LineEndsShape() {
        this(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    public final Pair<LineEndType, LineEndType> getLineEnds() {
        return this.lineEnds;
    }

    public final void setLineEnds(Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    /**
     * Returns the distance from the end point, along the segment, at which the stroked line should
     * stop for this decoration.
     */
    private float computeEndOffset(PointF first, PointF second) {
        return LineEnds.computeCoordinate(first, second, this.scaledStrokeWidth, this.arrowWidth, this.arrowLength);
    }

    /**
     * first is the end point that carries the decoration and second is its neighbour. For NONE the
     * start stays at first and the angle stays 0.
     */
    private void computeLineEnd(LineEndType lineEnd, PointF first, PointF second) {
        boolean anyWithNoClosedPath;
        this.lineStartX = first.x;
        this.lineStartY = first.y;
        float x2 = second.x;
        float y2 = second.y;
        this.lineAngle = 0.0f;
        if (lineEnd == LineEndType.NONE) {
            return;
        }
        float lineWidth = computeEndOffset(first, second);
        // Nudging equal coordinates keeps the segment from having zero length, e.g. first=(5,5)
        // and second=(5,5) become a segment to (5.01,5.01) of length about 0.0141.
        if (this.lineStartX == x2) {
            x2 += 0.01f;
        }
        if (this.lineStartY == y2) {
            y2 += 0.01f;
        }
        float lineLength = (float) Math.sqrt(Math.pow(x2 - this.lineStartX, 2.0d) + Math.pow(y2 - this.lineStartY, 2.0d));
        // Clamping keeps the normalisation below from dividing by zero.
        if (lineLength <= 0.001f) {
            lineLength = 0.001f;
        }
        float dxNorm = (x2 - this.lineStartX) / lineLength;
        float dyNorm = (y2 - this.lineStartY) / lineLength;
        // The y difference is inverted because canvas y grows downward, so a segment pointing
        // right gives 0 and one pointing up gives π/2.
        this.lineAngle = (float) Math.atan2(this.lineStartY - y2, x2 - this.lineStartX);
        // Open ends (open arrow, butt, slash) are only stroked, so the line keeps its full length;
        // closed ends are filled and the line is shortened under them.
        switch (lineEnd) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
                anyWithNoClosedPath = true;
                break;
            default:
                anyWithNoClosedPath = false;
                break;
        }
        if (anyWithNoClosedPath) {
            this.lineStartX = first.x;
            this.lineStartY = first.y;
            return;
        }
        // Moves the start inward by the end offset, e.g. first=(0,0), second=(10,0) and an offset
        // of 3 give a start of (3,0).
        this.lineStartX = first.x + (dxNorm * lineWidth);
        this.lineStartY = first.y + (lineWidth * dyNorm);
    }

    @Override
    protected final void onScaleChanged(Matrix scaleMatrix, float scaleLen) {
        super.onScaleChanged(scaleMatrix, scaleLen);
        // Maps the base length of 12 through the matrix and divides by scaleLen, so arrowLength
        // follows the matrix's scale relative to scaleLen.
        this.arrowLength = MatrixUtils.mapLength(12.0f, scaleMatrix) / scaleLen;
    }

    /**
     * center is the original end point, not the shortened line start, so the decoration sits at
     * the true tip.
     */
    private void drawLineEnd(Canvas canvas, Paint fillPaint, Paint strokePaint, float canvasScale, LineEndType lineEnd, PointF center, float lineWidth, float lineAngle) {
        boolean needsFill;
        if (this.points.size() < 2) {
            return;
        }
        // this.path and scaleMatrix are handed to LineEnds only after drawContent has already
        // drawn the line from this.path.
        Path linePath = LineEnds.createLineEndPath(lineEnd, this.scaledStrokeWidth, lineWidth, this.path, this.scaleMatrix);
        // Order matters: scale first, then rotate about the origin, then move to the canvas-scaled
        // end point. This assumes the end path is built around the origin.
        this.scaleMatrix.setScale(canvasScale, canvasScale);
        this.scaleMatrix.postRotate((float) Math.toDegrees(lineAngle));
        this.scaleMatrix.postTranslate(center.x * canvasScale, center.y * canvasScale);
        RectUtils.transformPath(linePath, this.strokePath, this.scaleMatrix);
        // Saves the paint's effect and cap, then clears the effect so a dashed border style does
        // not dash the decoration; both are restored after drawing.
        PathEffect strokeEffect = fillPaint.getPathEffect();
        Paint.Cap cap = fillPaint.getStrokeCap();
        fillPaint.setPathEffect(null);
        fillPaint.setStrokeCap(Paint.Cap.SQUARE);
        if (strokePaint != null) {
            // Closed decorations are filled with strokePaint, but only when its colour is not 0,
            // which is fully transparent.
            switch (lineEnd) {
                case REVERSE_CLOSED_ARROW:
                case CLOSED_ARROW:
                case SQUARE:
                case CIRCLE:
                case DIAMOND:
                    needsFill = true;
                    break;
                default:
                    needsFill = false;
                    break;
            }
            if (needsFill && strokePaint.getColor() != 0) {
                canvas.drawPath(this.strokePath, strokePaint);
            }
        }
        // The outline of the decoration is always drawn with fillPaint, which draws the line
        // itself too.
        canvas.drawPath(this.strokePath, fillPaint);
        fillPaint.setPathEffect(strokeEffect);
        fillPaint.setStrokeCap(cap);
    }

    @Override
    protected final void drawContent(Canvas canvas, Paint fillPaint, Paint strokePaint, float canvasScale) {
        if (this.points.size() < 2) {
            return;
        }
        // Index 1 is the neighbour of the start and index size-2 is the neighbour of the end; with
        // exactly two points these are the end and the start.
        PointF startPoint = this.points.get(0);
        PointF firstCenter = this.points.get(1);
        PointF lastCenter = this.points.get(this.points.size() - 2);
        PointF endPoint = this.points.get(this.points.size() - 1);
        // Results are copied out immediately because the second computeLineEnd call overwrites the
        // shared fields.
        computeLineEnd(this.lineEnds.first, startPoint, firstCenter);
        float startLineX = this.lineStartX;
        float startLineY = this.lineStartY;
        float startAngle = this.lineAngle;
        computeLineEnd(this.lineEnds.second, endPoint, lastCenter);
        float endLineX = this.lineStartX;
        float endLineY = this.lineStartY;
        float endAngle = this.lineAngle;
        if (hasCloudyEffect()) {
            ArrayList cloudPoints = new ArrayList(this.points.size());
            cloudPoints.add(new PointF(startLineX, startLineY));
            // The reference check is true only when there are exactly two points; the line then
            // goes straight between the two adjusted ends.
            if (firstCenter == endPoint) {
                cloudPoints.add(new PointF(endLineX, endLineY));
            } else {
                cloudPoints.add(new PointF(firstCenter.x, firstCenter.y));
            }
            // Interior points at indices 2..size-2 are added unchanged. For points A,B,C,D the
            // path is A', B, C, D', where primes mark the adjusted ends.
            if (this.points.size() > 3) {
                for (int i = 2; i < this.points.size() - 1; i++) {
                    cloudPoints.add(this.points.get(i));
                }
            }
            if (firstCenter != endPoint) {
                cloudPoints.add(new PointF(endLineX, endLineY));
            }
            // The final false leaves the cloudy outline open.
            CloudPaths.polyline(cloudPoints, this.scaledEffectIntensity, this.path, false);
        } else {
            this.path.reset();
            this.path.moveTo(startLineX, startLineY);
            if (firstCenter == endPoint) {
                this.path.lineTo(endLineX, endLineY);
            } else {
                this.path.lineTo(firstCenter.x, firstCenter.y);
            }
            if (this.points.size() > 3) {
                for (int i = 2; i < this.points.size() - 1; i++) {
                    this.path.lineTo(this.points.get(i).x, this.points.get(i).y);
                }
            }
            if (firstCenter != endPoint) {
                this.path.lineTo(endLineX, endLineY);
            }
        }
        // Scaling goes through strokePath so that this.path stays in shape coordinates for the
        // decorations.
        if (canvasScale != 1.0f) {
            this.scaleMatrix.setScale(canvasScale, canvasScale);
            RectUtils.transformPath(this.path, this.strokePath, this.scaleMatrix);
            canvas.drawPath(this.strokePath, fillPaint);
        } else {
            canvas.drawPath(this.path, fillPaint);
        }
        if (this.lineEnds.first != LineEndType.NONE) {
            // The angle passed is π minus the line angle, which makes the decoration face outward
            // from the line.
            drawLineEnd(canvas, fillPaint, strokePaint, canvasScale, this.lineEnds.first, startPoint, computeEndOffset(startPoint, firstCenter), (float) (3.141592653589793d - startAngle));
        }
        if (this.lineEnds.second != LineEndType.NONE) {
            drawLineEnd(canvas, fillPaint, strokePaint, canvasScale, this.lineEnds.second, endPoint, computeEndOffset(lastCenter, endPoint), (float) (3.141592653589793d - endAngle));
        }
    }
}
