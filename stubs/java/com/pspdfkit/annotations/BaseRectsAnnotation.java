// Stand-in for the PDF SDK's com.pspdfkit.annotations.BaseRectsAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRectsAnnotation extends Annotation {
    private List<RectF> rects;

    protected BaseRectsAnnotation(AnnotationType type, int pageIndex, List<RectF> rects) {
        super(type, pageIndex);
        setRects(rects);
    }

    public List<RectF> getRects() { return new ArrayList<>(rects); }

    /** The bounding box follows the rectangles, as the callers expect after setRects. */
    public void setRects(List<RectF> rects) {
        this.rects = new ArrayList<>(rects);
        RectF box = new RectF();
        for (RectF r : rects) box.union(r);
        setBoundingBox(box);
    }
}
