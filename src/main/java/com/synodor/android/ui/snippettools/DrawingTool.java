/*
 * Defines what every drawing tool on a zoomable image must provide: touch callbacks (down, move,
 * up), canvas drawing, and reactions to scale and orientation changes. It also covers selection,
 * tool color, a ToolState swapped in together with the zoom controller, the snippet item it
 * produces, and its min/max extent.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Canvas;

import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.ui.drawee.DefaultZoomableController;

public interface DrawingTool {
    void onDown(float x, float y);
    void onUp(float x, float y);
    void onMove(float x, float y);
    void onDraw(Canvas canvas);
    void onScale();
    void onOrientationChange();
    boolean changeTriggered();
    boolean persistSelection(float x, float y);
    void setSelected(boolean selected);
    boolean isSelected();
    void setToolColor(int color);
    int getToolColor();
    void setState(ToolState state, DefaultZoomableController zoomableController);
    ToolState getCurrentState();
    SnippetDataItem getSnippetDataItem();
    float getMinX();
    float getMinY();
    float getMaxX();
    float getMaxY();
    void setImageDimensions(float width, float height);
}
