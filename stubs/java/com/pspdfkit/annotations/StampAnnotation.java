// Stand-in for the PDF SDK's com.pspdfkit.annotations.StampAnnotation.
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pspdfkit.annotations.stamps.StampType;
import com.pspdfkit.utils.Size;

public class StampAnnotation extends Annotation {
    private String title;
    private String subtitle;
    private StampType stampType;
    private Bitmap bitmap;

    public StampAnnotation(int pageIndex, RectF rect, Bitmap bitmap) {
        super(AnnotationType.STAMP, pageIndex);
        setBoundingBox(rect);
        this.bitmap = bitmap;
    }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public StampType getStampType() { return stampType; }
    public Bitmap getBitmap() { return bitmap; }
    public void setRotation(int rotation, Size size) { }
}
