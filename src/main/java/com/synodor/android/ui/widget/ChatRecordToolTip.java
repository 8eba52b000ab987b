/*
 * Shows and hides a tooltip popup built from the chat_record_tooltip layout and anchored to a
 * bound view. The class extends PopupWindow, but the content is placed in the inner mPopupWindow,
 * and that inner popup is the one hideShowPopUpWindow shows and dismisses.
 */
package com.synodor.android.ui.widget;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.synodor.android.R;

public class ChatRecordToolTip extends PopupWindow {
    PopupWindow mPopupWindow;
    View mBindView;
    Context context;
    ImageView arrow_head;
    ConstraintLayout date_tool_tip;
    LinearLayout tool_tip_ll;

    public ChatRecordToolTip(Context context, View bindView) {
        super(context);
        // Inflate the tooltip layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.chat_record_tooltip, null);
        // The popup is sized to wrap its inflated content.
        mPopupWindow = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        arrow_head = view.findViewById(R.id.arrow);
        tool_tip_ll = view.findViewById(R.id.linear);

        mBindView = bindView;
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(false);
        mPopupWindow.setFocusable(true);

    }

    public void hideShowPopUpWindow(boolean fullyScrolled) {

        // fullyScrolled true dismisses the popup. Otherwise it is shown as a drop-down under
        // mBindView, raised 235 pixels so it sits over the anchor instead of below it.
        if (fullyScrolled) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mBindView, 0, -235);
        }

    }
}
