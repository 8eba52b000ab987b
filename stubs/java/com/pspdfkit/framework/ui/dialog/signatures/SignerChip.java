// Stand-in for the PDF SDK's internal SignerChip: shows the signer of a signature.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pspdfkit.signatures.signers.Signer;

public class SignerChip extends AppCompatTextView {
    public SignerChip(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setSigner(Signer signer) { setText(signer == null ? null : signer.getDisplayName()); }
}
