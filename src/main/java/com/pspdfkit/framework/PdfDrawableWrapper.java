/*
 * Adapts a PDF drawable to Android's drawable API. Drawing, alpha, color filter and opacity pass
 * straight through, and each bounds change becomes a new PDF-to-view matrix.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

public final class PdfDrawableWrapper extends Drawable {
    private final Matrix matrix = new Matrix();
    private final PdfDrawable pdfDrawable;
    private final float scale;

    public PdfDrawableWrapper(@NonNull PdfDrawable pdfDrawable, float scale) {
        this.pdfDrawable = pdfDrawable;
        this.scale = scale;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        pdfDrawable.draw(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        matrix.reset();
        // Flips y and scales, then moves the origin to the bounds' bottom-left: with scale 2 and
        // bounds 0,0,200,300, PDF point 10,20 maps to 20,260.
        matrix.setScale(scale, -scale);
        matrix.postTranslate(left, bottom);
        pdfDrawable.updatePDFToViewTransformation(matrix);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        // Routes the Rect overload through the int one so both update the matrix.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        pdfDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        pdfDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return pdfDrawable.getOpacity();
    }
}
