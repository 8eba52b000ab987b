// Stand-in for the PDF SDK's com.pspdfkit.annotations.LineAnnotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.core.util.Pair;

public class LineAnnotation extends BaseLineAnnotation {
    private Pair<PointF, PointF> points;
    private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public LineAnnotation(int pageIndex, PointF start, PointF end) {
        super(AnnotationType.LINE, pageIndex);
        setPoints(start, end);
    }
    public Pair<PointF, PointF> getPoints() { return points; }
    public void setPoints(PointF start, PointF end) { points = new Pair<>(start, end); }
    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }
    public void setLineEnds(LineEndType start, LineEndType end) { lineEnds = new Pair<>(start, end); }
}
