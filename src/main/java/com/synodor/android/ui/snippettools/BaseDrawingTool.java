/*
 * Shared base for the snippet annotation tools. The constructor picks a state object by the type
 * string and wires it to the tool, the paint and the zoom controller. It also sets up the stroke
 * paint and a separate fill paint for selection handles. Subclasses work through toolState and the
 * selected and changed flags held here.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.synodor.android.ui.drawee.DefaultZoomableController;

abstract class BaseDrawingTool implements DrawingTool{
  boolean changed = false;
  boolean selected = false;
  ToolState toolState;

  public BaseDrawingTool(String type, Paint paint, DefaultZoomableController defaultZoomableController){
    // Any unrecognised type string falls back to a RectangleState.
    switch (type){
      case "Rectangle":
        toolState = new RectangleState();
        break;
      case "Arrow":
        toolState = new ArrowState();
        break;
      case "Line":
        toolState = new LineState();
        break;
      default:
        toolState = new RectangleState();
    }

    toolState.drawingTool = this;
    toolState.paint = paint;
    toolState.defaultZoomableController = defaultZoomableController;
    toolState.selectedPaint = new Paint();
    // Selection handles take the stroke width of the drawing paint and a fixed blue fill.
    toolState.selectedPaint.setStrokeWidth(toolState.paint.getStrokeWidth());
    toolState.selectedPaint.setColor(Colors.blue);
    toolState.selectedPaint.setStyle(Paint.Style.FILL);
    toolState.paint.setAntiAlias(true);
    toolState.paint.setDither(true);
    toolState.paint.setStyle(Paint.Style.STROKE);
    toolState.paint.setStrokeJoin(Paint.Join.ROUND);
    toolState.paint.setStrokeCap(Paint.Cap.ROUND);
    // The SRC_IN filter paints bitmaps drawn with this paint, such as the arrowhead, in the paint
    // colour. The filter captures the colour when it is created, so setToolColor builds a new one.
    PorterDuffColorFilter srcFilter = new PorterDuffColorFilter(toolState.paint.getColor(), PorterDuff.Mode.SRC_IN);
    toolState.paint.setColorFilter(srcFilter);


  }

  @Override
  public void setToolColor(int color) {
    toolState.color = color;
    toolState.paint.setColor(color);
    PorterDuffColorFilter srcFilter = new PorterDuffColorFilter(toolState.paint.getColor(), PorterDuff.Mode.SRC_IN);
    toolState.paint.setColorFilter(srcFilter);
  }

  @Override
  public boolean isSelected(){
    return selected;
  }
  @Override
  public void setImageDimensions(float width, float height){
    toolState.imageHeight = height;
    toolState.imageWidth = width;
  }

  /**
   * Copies by runtime type; any state that is neither a rectangle nor an arrow is copied as a
   * LineState.
   */
  @Override
  public ToolState getCurrentState() {
    if(toolState instanceof RectangleState){
      return new RectangleState((RectangleState) toolState);
    }else if(toolState instanceof ArrowState){
      return new ArrowState((ArrowState) toolState);
    }else{
      return new LineState((LineState) toolState);
    }

  }

  @Override
  public int getToolColor() {
    return toolState.color;
  }
}
