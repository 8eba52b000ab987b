// Stand-in for the PDF SDK's com.pspdfkit.annotations.TextMarkupAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public abstract class TextMarkupAnnotation extends BaseRectsAnnotation {
    protected TextMarkupAnnotation(AnnotationType type, int pageIndex, List<RectF> rects) { super(type, pageIndex, rects); }

    /** No text is extracted without the renderer. */
    public String getHighlightedText() { return null; }
}
