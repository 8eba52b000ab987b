/*
 * Holds the state shared by drawing tools: paints, zoom controller, color, selection, and image
 * size. The copy constructor copies these by reference, then sets the color on the paint it shares
 * with the source and adds a SRC_IN color filter. It requires a non-null paint on the source.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.synodor.android.ui.drawee.DefaultZoomableController;

public abstract class ToolState {

    /**
     * Minimum movement on either axis before onMove acts.
     */
    public static float TOUCH_TOLERANCE = 30;
    Paint paint;
    Paint selectedPaint;
    DefaultZoomableController defaultZoomableController;
    public DrawingTool drawingTool;
    public int color;
    boolean selected = false;
    public boolean remove;
    float imageWidth;
    float imageHeight;

    public ToolState(){

    }

    public ToolState(ToolState other) {
        selected = other.selected;
        paint = other.paint;
        selectedPaint = other.selectedPaint;
        imageWidth = other.imageWidth;
        imageHeight =  other.imageHeight;
        defaultZoomableController = other.defaultZoomableController;
        color = other.color;
        // The Paint is the same object as the source's, so the color and filter also apply to the
        // source state.
        paint.setColor(color);
        PorterDuffColorFilter selectedColorFilter= new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(selectedColorFilter);
        drawingTool = other.drawingTool;
    }

}
