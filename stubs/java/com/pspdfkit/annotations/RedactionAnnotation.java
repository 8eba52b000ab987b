// Stand-in for the PDF SDK's com.pspdfkit.annotations.RedactionAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import java.util.List;

public class RedactionAnnotation extends BaseRectsAnnotation {
    private int outlineColor;
    private String overlayText;
    private boolean repeatOverlayText;

    public RedactionAnnotation(int pageIndex, List<RectF> rects) { super(AnnotationType.REDACT, pageIndex, rects); }
    public int getOutlineColor() { return outlineColor; }
    public void setOutlineColor(int outlineColor) { this.outlineColor = outlineColor; }
    public String getOverlayText() { return overlayText; }
    public void setOverlayText(String overlayText) { this.overlayText = overlayText; }
    public boolean shouldRepeatOverlayText() { return repeatOverlayText; }
    public void setRepeatOverlayText(boolean repeat) { this.repeatOverlayText = repeat; }
}
