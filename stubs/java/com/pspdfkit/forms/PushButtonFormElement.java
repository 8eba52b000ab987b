// Stand-in for the PDF SDK's com.pspdfkit.forms.PushButtonFormElement.
package com.pspdfkit.forms;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.WidgetAnnotation;

public class PushButtonFormElement extends FormElement {
    private Bitmap bitmap;

    public PushButtonFormElement(PushButtonFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
