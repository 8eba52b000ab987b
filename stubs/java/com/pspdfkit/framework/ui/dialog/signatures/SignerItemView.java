// Stand-in for the PDF SDK's internal SignerItemView: a signer row with a delete button.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignerItemView extends LinearLayout {
    public interface OnDeleteButtonClickedListener {
        void onDeleteButtonClicked();
    }

    private final ImageButton deleteButton;

    public SignerItemView(Context context) {
        super(context);
        TextView name = new TextView(context);
        name.setId(com.pspdfkit.R.id.pspdf__signature_list_signer_item_textview);
        deleteButton = new ImageButton(context);
        deleteButton.setImageResource(com.pspdfkit.R.drawable.pspdf__ic_delete);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(deleteButton);
    }

    public void setOnDeleteButtonClickedListener(OnDeleteButtonClickedListener listener) {
        deleteButton.setOnClickListener(v -> { if (listener != null) listener.onDeleteButtonClicked(); });
    }
}
