// Stand-in for the PDF SDK's internal ThumbnailItemView: a page thumbnail with its page label.
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ThumbnailItemView extends FrameLayout {
    private final ImageView thumbnailView;
    private final TextView labelView;

    public ThumbnailItemView(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        labelView = new TextView(context);
        addView(thumbnailView);
        addView(labelView);
    }

    public ImageView getThumbnailView() { return thumbnailView; }
    public Drawable getThumbnailDrawable() { return thumbnailView.getDrawable(); }
    public void setThumbnailDrawable(Drawable drawable) { thumbnailView.setImageDrawable(drawable); }
    public void setItemLabelText(String text) { labelView.setText(text); }
    public void setItemLabelStyle(int styleRes) { labelView.setTextAppearance(styleRes); }
    public void setItemLabelBackground(int backgroundRes) { labelView.setBackgroundResource(backgroundRes); }
    public void setHighlighted(boolean highlighted) { setSelected(highlighted); }
}
