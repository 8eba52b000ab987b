// Stand-in for the PDF SDK's com.pspdfkit.utils.PageRect: a rectangle in PDF coordinates and its place on screen.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class PageRect {
    private final RectF pageRect = new RectF();
    private final RectF screenRect = new RectF();

    public PageRect() { }
    public PageRect(RectF pageRect) { this.pageRect.set(pageRect); }

    public RectF getPageRect() { return pageRect; }
    public void set(RectF pageRect) { this.pageRect.set(pageRect); }
    public RectF getScreenRect() { return screenRect; }

    public void updateScreenRect(Matrix pdfToViewMatrix) { pdfToViewMatrix.mapRect(screenRect, pageRect); }

    public void updatePageRect(Matrix pdfToViewMatrix) {
        Matrix inverse = new Matrix();
        pdfToViewMatrix.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
    }
}
