// Stand-in for the PDF SDK's com.pspdfkit.annotations.PolygonAnnotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PolygonAnnotation extends BaseLineAnnotation {
    private List<PointF> points;

    public PolygonAnnotation(int pageIndex, List<PointF> points) {
        super(AnnotationType.POLYGON, pageIndex);
        setPoints(points);
    }
    public List<PointF> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<PointF> points) { this.points = new ArrayList<>(points); }
}
