// Stand-in for the PDF SDK's com.pspdfkit.ui.drawable.PdfDrawable: a drawable placed in PDF coordinates.
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class PdfDrawable extends Drawable {
    private final Matrix pdfToViewMatrix = new Matrix();

    public void updatePDFToViewTransformation(Matrix matrix) { pdfToViewMatrix.set(matrix); }
}
