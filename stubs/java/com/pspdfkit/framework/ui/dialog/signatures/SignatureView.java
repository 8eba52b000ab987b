// Stand-in for the PDF SDK's internal SignatureView: draws a saved signature (drawing needs the signature engine).
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pspdfkit.signatures.Signature;

public class SignatureView extends View {
    private Signature signature;

    public SignatureView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setSignature(Signature signature) { this.signature = signature; invalidate(); }
}
