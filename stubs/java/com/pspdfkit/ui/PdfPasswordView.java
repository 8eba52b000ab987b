// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfPasswordView: asks for a document's password.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PdfPasswordView extends FrameLayout {
    public PdfPasswordView(Context context) { super(context); }
    public PdfPasswordView(Context context, AttributeSet attrs) { super(context, attrs); }
}
