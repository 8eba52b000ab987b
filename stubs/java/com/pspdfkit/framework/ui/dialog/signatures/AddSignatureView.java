// Stand-in for the PDF SDK's internal AddSignatureView: the pad on which a new signature is drawn; drawing and storing signatures need the signature engine.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode;
import com.pspdfkit.signatures.signers.Signer;

import java.util.LinkedHashMap;
import java.util.Map;

public class AddSignatureView extends FrameLayout {
    public interface AddSignatureViewListener {
    }

    private AddSignatureViewListener listener;
    private Map<String, Signer> signers = new LinkedHashMap<>();
    private boolean storeSignatureCheckboxVisible;

    public AddSignatureView(Context context) { super(context); }

    public void setListener(AddSignatureViewListener listener) { this.listener = listener; }
    public void setSigners(Map<String, Signer> signers, SignatureCertificateSelectionMode selectionMode) { this.signers = new LinkedHashMap<>(signers); }
    public void setStoreSignatureCheckboxVisible(boolean visible) { storeSignatureCheckboxVisible = visible; }
    public void reset() { }
}
