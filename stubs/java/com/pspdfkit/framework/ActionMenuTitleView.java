// Stand-in for the PDF SDK's internal ActionMenuTitleView: the title bar of action menus and signature dialogs, with a back button.
package com.pspdfkit.framework;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionMenuTitleView extends LinearLayout {
    private final ImageButton backButton;
    private final TextView titleView;

    public ActionMenuTitleView(Context context) { this(context, new ActionMenuConfig(context)); }

    public ActionMenuTitleView(Context context, ActionMenuConfig config) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(com.pspdfkit.R.drawable.pspdf__ic_arrow_back);
        backButton.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(backButton);
        addView(titleView);
    }

    public void setTitle(String title) { titleView.setText(title); }
    public void setTitle(int titleRes) { titleView.setText(titleRes); }
    public void setTitleTextColor(int color) { titleView.setTextColor(color); }
    public void setTitleColor(int color) { setBackgroundColor(color); }
    public int getTitleHeight() { return getHeight(); }
    public View getBackButton() { return backButton; }
    public void setBackButtonOnClickListener(View.OnClickListener listener) { backButton.setOnClickListener(listener); }
    public void setBackButtonVisible(boolean visible, boolean animate) { backButton.setVisibility(visible ? VISIBLE : GONE); }
    public void setFullscreenMode(boolean fullscreen, boolean animate) { }
    public void setTopInset(int inset) { setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom()); }
}
