// Stand-in for the PDF SDK's com.pspdfkit.annotations.FreeTextAnnotation.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.utils.EdgeInsets;

import java.util.ArrayList;
import java.util.List;

public class FreeTextAnnotation extends Annotation {
    public enum FreeTextAnnotationIntent { FREE_TEXT, FREE_TEXT_CALLOUT }

    private float textSize = 12f;
    private String fontName;
    private int rotation;
    private int borderColor;
    private BlendMode blendMode = BlendMode.NORMAL;
    private LineEndType lineEnd = LineEndType.NONE;
    private List<PointF> callOutPoints = new ArrayList<>();
    private EdgeInsets textInsets = new EdgeInsets(0f, 0f, 0f, 0f);

    public FreeTextAnnotation(int pageIndex) { super(AnnotationType.FREETEXT, pageIndex); }

    public FreeTextAnnotationIntent getIntent() {
        return callOutPoints.isEmpty() ? FreeTextAnnotationIntent.FREE_TEXT : FreeTextAnnotationIntent.FREE_TEXT_CALLOUT;
    }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getRotation() { return rotation; }
    public int getBorderColor() { return borderColor; }
    public BlendMode getBlendMode() { return blendMode; }
    public LineEndType getLineEnd() { return lineEnd; }
    public void setLineEnd(LineEndType lineEnd) { this.lineEnd = lineEnd; }
    public List<PointF> getCallOutPoints() { return new ArrayList<>(callOutPoints); }
    public void setCallOutPoints(List<PointF> points) { this.callOutPoints = new ArrayList<>(points); }
    public EdgeInsets getTextInsets() { return textInsets; }
    public RectF getBoundingBox(RectF out) { out.set(getBoundingBox()); return out; }
}
