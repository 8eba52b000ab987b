// Stand-in for the PDF SDK's com.pspdfkit.annotations.SquigglyAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public class SquigglyAnnotation extends TextMarkupAnnotation {
    public SquigglyAnnotation(int pageIndex, List<RectF> rects) { super(AnnotationType.SQUIGGLY, pageIndex, rects); }
}
