// Stand-in for the PDF SDK's com.pspdfkit.annotations.BaseLineAnnotation.
package com.pspdfkit.annotations;

public abstract class BaseLineAnnotation extends ShapeAnnotation {
    protected BaseLineAnnotation(AnnotationType type, int pageIndex) { super(type, pageIndex); }
    public float getLineWidth() { return getBorderWidth(); }
    public void setLineWidth(float lineWidth) { setBorderWidth(lineWidth); }
}
