/*
 * Builds a non-cancelable confirmation dialog with two buttons from a fixed layout, fills in the
 * title and message, and sets a bold typeface on every text and button. Both buttons close the
 * dialog and then report to an optional listener: index 0 for the cancel button and 1 for the
 * action button.
 */
package com.synodor.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.util.FontsUtil;

public class ConvoDialog extends Dialog {
    private String title;
    private String message;
    private Context context;
    private OnClickListener onClickListener;

    /**
     * The content view is built here in the constructor, so the title and message must be passed
     * now; later changes to the fields do not update the shown text.
     */
    public ConvoDialog(final Context context, int theme, String title, String message, OnClickListener onClickListener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.message = message;
        this.onClickListener = onClickListener;
        initDialog();
    }

    public interface OnClickListener {
        void onClick(int index);
    }

    public void initDialog() {
        setContentView(R.layout.confirm_leave_group);
        // Back presses and outside taps cannot close it, so the only way out is one of the two
        // buttons.
        this.setCancelable(false);
        TextView textView = findViewById(R.id.dialog_title);
        textView.setTypeface(FontsUtil.getTypeFace(this.context, Typeface.BOLD));
        textView.setText(this.title);
        TextView msg = findViewById(R.id.dialog_message);
        msg.setTypeface(FontsUtil.getTypeFace(this.context, Typeface.BOLD));
        msg.setText(this.message);
        Button cancelBtn = findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setTypeface(FontsUtil.getTypeFace(this.context, Typeface.BOLD));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a listener that opens
                // another dialog does so after this one is gone.
                dismiss();
                // The listener may be null; the button then only closes the dialog.
                if(onClickListener != null) {
                    onClickListener.onClick(0);
                }
            }
        });

        Button action = findViewById(R.id.dialog_leave_btn);
        action.setTypeface(FontsUtil.getTypeFace(this.context, Typeface.BOLD));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onClickListener != null) {
                    onClickListener.onClick(1);
                }
            }
        });
    }
}
