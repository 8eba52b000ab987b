// Stand-in for the PDF SDK's com.pspdfkit.annotations.PolylineAnnotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PolylineAnnotation extends BaseLineAnnotation {
    private List<PointF> points;
    private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public PolylineAnnotation(int pageIndex, List<PointF> points) {
        super(AnnotationType.POLYLINE, pageIndex);
        setPoints(points);
    }
    public List<PointF> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<PointF> points) { this.points = new ArrayList<>(points); }
    public Pair<LineEndType, LineEndType> getLineEnds() { return lineEnds; }
    public void setLineEnds(LineEndType start, LineEndType end) { lineEnds = new Pair<>(start, end); }
}
