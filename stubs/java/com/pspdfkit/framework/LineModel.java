// Stand-in for the PDF SDK's com.pspdfkit.framework.LineModel (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/** A straight line with line ends, drawn by the project's LineEndsShape. */
public class LineModel extends LineEndsShape {
    private float densityScale = 1f;

    public LineModel() { }

    public LineModel(int strokeColor, int fillColor, float strokeWidth, float opacity, BorderStylePreset stylePreset,
                     Pair<LineEndType, LineEndType> lineEnds) {
        super(strokeColor, fillColor, strokeWidth, opacity, stylePreset, lineEnds);
    }

    public static Paint createDefaultPaint() { return createStrokePaint(); }

    public void setLineWidth(float width) { setStrokeWidth(width); }

    public void setBorderStylePreset(BorderStylePreset preset) { applyPreset(preset); }

    /** Size of one dp in pixels. */
    public void setDensityScale(float densityScale) { this.densityScale = densityScale; }

    /** How far a cloudy border bulges out from the line; the stand-in draws no clouds. */
    public float getCloudyOffset() { return 0f; }

    public void setPoints(float startX, float startY, float endX, float endY) {
        setPoints(new PointF(startX, startY), new PointF(endX, endY));
    }

    public void draw(Canvas canvas, Paint strokePaint, @Nullable Paint fillPaint, Matrix matrix, float zoomScale) {
        drawWithMatrix(canvas, strokePaint, fillPaint != null ? fillPaint : createFillPaint(), matrix, zoomScale);
    }
}
