// Stand-in for the PDF SDK's internal PageView: a page view that resize guides draw on.
package com.pspdfkit.framework;

import android.graphics.Point;

public interface PageView {
    enum ResizeHandle { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT }

    void invalidate();
    float getZoomScale();
    Point getHandlePosition(ResizeHandle handle);
}
