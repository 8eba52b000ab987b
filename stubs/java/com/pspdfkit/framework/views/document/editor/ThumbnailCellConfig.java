// Stand-in for the PDF SDK's internal ThumbnailCellConfig: the size of a thumbnail cell.
package com.pspdfkit.framework.views.document.editor;

public class ThumbnailCellConfig {
    public final int width;
    public final int height;

    public ThumbnailCellConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
