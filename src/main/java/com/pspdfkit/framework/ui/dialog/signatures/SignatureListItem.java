/*
 * A horizontal list row that splits its width equally between a signature preview and a signer
 * chip, and implements Checkable so list selection can swap its background. The constructor
 * inflates the layout and resolves both backgrounds once from the theme. setSignature looks up the
 * signer by identifier in SignatureManager's registry, and setChecked switches between the two
 * stored backgrounds.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;

/** View representing one signature to be shown as part of the list of signatures. */
public final class SignatureListItem extends LinearLayout implements Checkable {

    private boolean checked = false;
    @Nullable
    private Signature signature;
    private int selectedBackgroundColor;
    private int unselectedBackgroundResId;

    private SignatureView signatureView;
    private SignerChip signerChip;

    public SignatureListItem(Context context) {
        super(context);

        final Context contextWrapper = getContext();

        LayoutInflater.from(contextWrapper).inflate(R.layout.pspdf__signature_list_item, this, true);

        setGravity(Gravity.CENTER_VERTICAL);
        // A weight sum of 2 with each child at weight 1 and width 0 gives each child exactly half
        // the row.
        setWeightSum(2);
        setOrientation(LinearLayout.HORIZONTAL);

        signatureView = findViewById(R.id.pspdf__signature_view);
        signatureView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        signerChip = findViewById(R.id.pspdf__signer_chip);
        View chipContainer = findViewById(R.id.pspdf__signer_chip_container);
        chipContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TypedValue outValue = new TypedValue();
        // The resolved resource id of the platform selectable background is stored so the
        // unchecked state gets its touch feedback back.
        contextWrapper.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        unselectedBackgroundResId = outValue.resourceId;
        // The selected color comes from the pspdf__signatureListSelectedItemBackground attribute
        // or pspdf__color_translucent.
        selectedBackgroundColor = ThemeUtils.getThemeColor(getContext(), R.attr.pspdf__signatureListSelectedItemBackground, R.color.pspdf__color_translucent);
    }

    /** Changes the current signature displayed in the list. */
    public final void setSignature(@Nullable Signature signature) {
        this.signature = signature;

        signatureView.setSignature(signature);

        // A null signature, a null identifier or an identifier with no registered signer each
        // leave signer null, which hides the chip.
        String signerName = null;
        if (signature != null) {
            signerName = signature.getSignerIdentifier();
        }

        Signer signer = null;
        if (signerName != null) {
            signer = (Signer) SignatureManager.getSigners().get(signerName);
        }

        if (signer != null) {
            signerChip.setSigner(signer);
            signerChip.setVisibility(View.VISIBLE);
        } else {
            // If we don't have a signer to display, hide the chip.
            signerChip.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setChecked(boolean checked) {
        this.checked = checked;

        // A plain color replaces the background drawable, so unchecking must reapply the saved
        // resource rather than just clearing the color.
        if (isChecked()) {
            setBackgroundColor(selectedBackgroundColor);
        } else {
            setBackgroundResource(unselectedBackgroundResId);
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        // Toggling goes through setChecked so the background is updated along with the flag.
        setChecked(!checked);
    }
}
