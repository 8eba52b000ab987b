// Stand-in for the PDF SDK's internal ActionMenuItemView: an icon with a label, one entry of an action menu.
package com.pspdfkit.framework.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionMenuItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public ActionMenuItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        addView(iconView);
        addView(labelView);
    }

    public void setIcon(Drawable icon) { iconView.setImageDrawable(icon); }
    public void setIconBackground(Drawable background) { iconView.setBackground(background); }
    public void setIconPadding(int padding) { iconView.setPadding(padding, padding, padding, padding); }
    public void setLabel(String label) { labelView.setText(label); }
    public void setLabelTextColor(int color) { labelView.setTextColor(color); }
}
