/*
 * Shows a small tooltip, which takes no touches, with an item's created and edited or shared
 * dates, anchored below a given view. The constructor inflates date_tool_tip_pop_up into an inner
 * PopupWindow, themes its background and arrow, and fills in the text; hideShowPopUpWindow then
 * shows or dismisses that inner window. The class extends PopupWindow, but everything is displayed
 * through mPopupWindow, not through itself.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.util.ThemeUtil;

public class DataToolTipPopUp extends PopupWindow {

    PopupWindow mPopupWindow;
    ConstraintLayout date_tool_tip ;
    LinearLayout tool_tip_ll;
    TextView date_info_text_view;
    TextView date_editor_text_view;
    TextView arrow_head;
    View mBindView;
    Context context;
    /**
     * dateEdited must be non-null. For example, an empty dateEdited with isReceived false shows
     * "Created <date>", while a non-empty dateEdited with isReceived true shows "Shared
     * <dateEdited>" above a second visible line, "Created <date>".
     */
    public DataToolTipPopUp(Context context, View query_send,String date,String dateEdited ,boolean isReceived) {
        super(context);
        LayoutInflater  mLayoutInflater = LayoutInflater.from(context);

        View customView = mLayoutInflater.inflate(R.layout.date_tool_tip_pop_up,null);
        mPopupWindow = new PopupWindow(customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        date_tool_tip = customView.findViewById(R.id.date_tool_tip);
        arrow_head = customView.findViewById(R.id.arrow_head);
        date_info_text_view = customView.findViewById(R.id.date_info_text_view);
        date_editor_text_view = customView.findViewById(R.id.date_editor_text_view);
        tool_tip_ll = customView.findViewById(R.id.tool_tip_ll);
        Drawable toolTipBackground = ContextCompat.getDrawable(context,R.drawable.tool_tip_back_ground);
        tool_tip_ll.setBackgroundDrawable(ThemeUtil.getDrawableColor(context,
                toolTipBackground));
        arrow_head.setTextColor(ThemeUtil.getTextColor(context));

        if(!dateEdited.isEmpty()) {
            if(isReceived)
                date_info_text_view.setText("Shared "+dateEdited);
            else
                date_info_text_view.setText("Edited "+dateEdited);

            date_editor_text_view.setText("Created " + date);
            date_editor_text_view.setVisibility(View.VISIBLE);
        }
        else {
            if(isReceived)
                date_info_text_view.setText("Shared "+date);
            else
                date_info_text_view.setText("Created " + date);
        }

        mBindView = query_send;
        // The window is focusable and outside-touchable while its content takes no touches, so a
        // tap anywhere outside it dismisses it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(false);
        mPopupWindow.setFocusable(true);
    }

    /**
     * true dismisses the window; false shows it below mBindView, shifted 15 pixels to the right
     * with no vertical offset.
     */
    public void hideShowPopUpWindow(boolean isHidShow) {
        int x = 15;
        int y = 0;
        if(isHidShow)
            mPopupWindow.dismiss();
        else
            mPopupWindow.showAsDropDown(mBindView, x, y);
    }
}
