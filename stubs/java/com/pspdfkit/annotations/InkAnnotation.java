// Stand-in for the PDF SDK's com.pspdfkit.annotations.InkAnnotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {
    private List<List<PointF>> lines = new ArrayList<>();

    public InkAnnotation(int pageIndex) { super(AnnotationType.INK, pageIndex); }
    public float getLineWidth() { return getBorderWidth(); }
    public void setLineWidth(float lineWidth) { setBorderWidth(lineWidth); }
    public List<List<PointF>> getLines() { return lines; }
    public void setLines(List<List<PointF>> lines) { this.lines = new ArrayList<>(lines); }
}
