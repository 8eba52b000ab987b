// Stand-in for the PDF SDK's internal ThumbnailItemStyle: the label style of page thumbnails.
package com.pspdfkit.framework.views.document.editor;

public class ThumbnailItemStyle {
    public final int itemLabelStyle;
    public final int itemLabelBackground;

    public ThumbnailItemStyle(int itemLabelStyle, int itemLabelBackground) {
        this.itemLabelStyle = itemLabelStyle;
        this.itemLabelBackground = itemLabelBackground;
    }
}
