/*
 * A full-width, untitled dialog offering three choices for a note: go back, save as draft, or
 * discard. onCreate loads the layout, registers the dialog as click listener on each choice's row,
 * and themes the go-back icon and text. A click maps the row id to one of the GO_BACK,
 * SAVE_AS_DRAFT or DISCARD_POST codes. setSelectedColor then calls the matching listener method,
 * if any, and dismisses the dialog.
 */
package com.synodor.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.listeners.NoteConfirmationListener;
import com.synodor.android.util.ThemeUtil;

public class NoteConfirmationDialog extends Dialog implements View.OnClickListener {

    LinearLayout saveDraftLL, discardPostLL, goBackLL;
    TextView saveDraftTV, discardPostTV, goBackTV;
    ImageView saveDraftIV, discardPostIV, goBackIV;
    Context context;
    PopupWindow popupWindow;
    /**
     * Choice codes compared only inside setSelectedColor.
     */
    int GO_BACK=1,SAVE_AS_DRAFT=2,DISCARD_POST=3;
    NoteConfirmationListener listener;

    public NoteConfirmationDialog(Context context, NoteConfirmationListener noteConfirmationListener) {
        super(context);
        this.context = context;
        this.listener = noteConfirmationListener;
        popupWindow = new PopupWindow(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background removes the default frame, so only what the layout draws
        // is visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // requestWindowFeature must come before setContentView, or the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note_confirmation_dialog);
        saveDraftTV = findViewById(R.id.saveDraftTV);
        saveDraftIV = findViewById(R.id.saveDraftIV);
        saveDraftLL = findViewById(R.id.saveDraftLL);
        discardPostTV = findViewById(R.id.discardPostTV);
        discardPostIV = findViewById(R.id.discardPostIV);
        discardPostLL = findViewById(R.id.discardPostLL);
        goBackTV = findViewById(R.id.goBackTV);
        goBackIV = findViewById(R.id.goBackIV);
        goBackLL = findViewById(R.id.goBackLL);

        goBackLL.setOnClickListener(this);

        discardPostLL.setOnClickListener(this);

        saveDraftLL.setOnClickListener(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting, so only the width
        // changes to fill the screen.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        goBackIV.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.ic_go_back_note)));
        goBackTV.setTextColor(ThemeUtil.getTextColor(context));
    }

    private void setSelectedColor(int position) {

        // GO_BACK matches neither branch, so going back only dismisses the dialog without
        // notifying the listener.
        if (position == SAVE_AS_DRAFT){
            listener.onClickDraftPost();
        }else if (position == DISCARD_POST){
            listener.onClickDiscardPost();
        }

        this.dismiss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goBackLL:
                setSelectedColor(GO_BACK);
                break;
            case R.id.discardPostLL:
                setSelectedColor(DISCARD_POST);
                break;
            case R.id.saveDraftLL:
                setSelectedColor(SAVE_AS_DRAFT);
                break;
        }
    }
}
