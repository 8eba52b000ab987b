/*
 * Implements an arrow annotation on a zoomable image. Touch callbacks either draw a new arrow or,
 * once it is selected, move one end or the whole arrow, and onDraw paints the shaft path plus an
 * arrowhead bitmap rotated to the shaft and centred on the end point. Endpoints live in the shared
 * ArrowState in view coordinates. The tool's original* fields hold offsets at base image scale so
 * onScale, setState and onOrientationChange can re-place the arrow as the image bounds change.
 * persistSelection hit-tests a touch and sets the move mode that onMove follows, and
 * getSnippetDataItem exports the arrow in image pixels.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.ui.drawee.AnnotatableDraweeView;
import com.synodor.android.ui.drawee.DefaultZoomableController;

public class ArrowTool extends BaseDrawingTool{
  private float heightMultiplier;
  /**
   * Between gestures these hold endpoint offsets from the image's left/top edge at base scale.
   * From onDown on a selected arrow until onUp, they hold the view positions captured at
   * touch-down instead.
   */
  float originalEndX;
  float originalEndY;
  float originalStartX;
  float originalStartY;
  private float widthMultiplier;
  /**
   * The same object as toolState, cast to ArrowState; it has to be re-pointed whenever toolState
   * is replaced, as setState does.
   */
  ArrowState arrowStat;

  public ArrowTool(Paint paint, DefaultZoomableController defaultZoomableController, Bitmap arrowImage){
    super("Arrow", paint, defaultZoomableController);
    ((ArrowState)toolState).arrow = arrowImage;
    arrowStat = (ArrowState) toolState;
    arrowStat.path = new Path();
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.drawPath(arrowStat.path, arrowStat.paint);
    arrowStat.matrix.reset();
    // Matrix steps, applied in order: move the bitmap's centre to the origin, rotate by the shaft
    // angle plus 90 degrees, then move it onto the end point. An angle of 0 means the shaft runs
    // toward +x.
    arrowStat.matrix.postTranslate(-arrowStat.arrow.getWidth()/2, -arrowStat.arrow.getHeight()/2);
    arrowStat.matrix.postRotate((float) Math.toDegrees(angleWithPoints())+90);
    arrowStat.matrix.postTranslate(arrowStat.endX, arrowStat.endY);
    canvas.drawBitmap(arrowStat.arrow, arrowStat.matrix, arrowStat.paint);
    if(selected){
      canvas.drawCircle(arrowStat.startX, arrowStat.startY, 15, arrowStat.selectedPaint);
      canvas.drawCircle(arrowStat.endX, arrowStat.endY, 15, arrowStat.selectedPaint);
    }
  }

  /**
   * Returns the shaft direction in radians, from start toward end; for example, start (0,0) and
   * end (0,10) give pi/2.
   */
  private float angleWithPoints(){
    float tanY = arrowStat.endY-arrowStat.startY;
    float tanX = arrowStat.endX-arrowStat.startX;
    return (float) Math.atan2(tanY, tanX);
  }

  @Override
  public void onDown(float x, float y) {
    // A touch outside the current image bounds clears draw, and onMove then ignores the rest of
    // the gesture.
    arrowStat.draw = !(x < arrowStat.defaultZoomableController.getCurrentImageBounds().left ||
        x > arrowStat.defaultZoomableController.getCurrentImageBounds().right ||
        y < arrowStat.defaultZoomableController.getCurrentImageBounds().top  ||
        y > arrowStat.defaultZoomableController.getCurrentImageBounds().bottom);
    // On a selected arrow, the current endpoints are saved so that a whole-arrow drag in onMove
    // can add the finger's delta to them; otherwise the touch starts a new arrow.
    if(selected){
      originalStartX = arrowStat.startX;
      originalStartY = arrowStat.startY;
      originalEndX = arrowStat.endX;
      originalEndY = arrowStat.endY;
    }else{
      arrowStat.path.moveTo(x, y);
      arrowStat.startX = x;
      arrowStat.startY = y;
    }
    arrowStat.downX = x;
    arrowStat.downY = y;
  }

  @Override
  public void onMove(float x, float y) {
    if(!arrowStat.draw)return;
    // The tolerance is measured from the arrow's start point, not from where the finger went down.
    float dx = Math.abs(x - arrowStat.startX);
    float dy = Math.abs(y - arrowStat.startY);
    if (dx >= ToolState.TOUCH_TOLERANCE || dy >= ToolState.TOUCH_TOLERANCE) {
      if(selected){
        // moveEnd and moveStart move one endpoint to the finger, unclamped; the whole-arrow drag
        // shifts both ends by the delta since onDown, each clamped into the image bounds.
        if(arrowStat.moveEnd){
          arrowStat.endX = x;
          arrowStat.endY = y;
        }else if(arrowStat.moveStart){
          arrowStat.startX = x;
          arrowStat.startY = y;
        }else{
          arrowStat.startX = getXValue(originalStartX+(x-arrowStat.downX));
          arrowStat.startY = getYValue(originalStartY+(y-arrowStat.downY));
          arrowStat.endX = getXValue(originalEndX+(x-arrowStat.downX));
          arrowStat.endY = getYValue(originalEndY+(y-arrowStat.downY));
        }
        // The path is rebuilt from scratch so it always holds exactly one segment from start to
        // end.
        arrowStat.path.reset();
        arrowStat.path.moveTo(arrowStat.startX, arrowStat.startY);
        arrowStat.path.lineTo(arrowStat.endX, arrowStat.endY);
        changed = true;
      }else{
        arrowStat.path.reset();
        arrowStat.path.moveTo(arrowStat.startX, arrowStat.startY);
        arrowStat.endX = x;
        arrowStat.endY = y;
        arrowStat.path.lineTo(arrowStat.endX, arrowStat.endY);
        arrowStat.matrix.postRotate((float) Math.toDegrees(angleWithPoints())+90);
        changed = true;
      }
    }
  }

  /**
   * Clamps to the current image bounds, for example with left 50 and right 850, an input of 900
   * returns 850 and 20 returns 50; getYValue does the same with top and bottom.
   */
  private float getXValue(float currentX){
    if(currentX < arrowStat.defaultZoomableController.getCurrentImageBounds().left){
      return arrowStat.defaultZoomableController.getCurrentImageBounds().left;
    }else if(currentX > arrowStat.defaultZoomableController.getCurrentImageBounds().right ){
      return arrowStat.defaultZoomableController.getCurrentImageBounds().right;
    }else{
      return currentX;
    }
  }

  private float getYValue(float currentY){
    if(currentY < arrowStat.defaultZoomableController.getCurrentImageBounds().top){
      return arrowStat.defaultZoomableController.getCurrentImageBounds().top;
    }else if(currentY > arrowStat.defaultZoomableController.getCurrentImageBounds().bottom){
      return arrowStat.defaultZoomableController.getCurrentImageBounds().bottom;
    }else{
      return currentY;
    }
  }

  @Override
  public void onUp(float x, float y) {
    // Stores the points as offsets from the current image bounds at base scale, as onScale expects.
    RectF bounds = arrowStat.defaultZoomableController.getCurrentImageBounds();
    RectF base = arrowStat.defaultZoomableController.getImageBounds();
    // Example: base width 1000, current left 50, current width 2000 and endX 1050 give
    // (1050-50)*1000/2000 = 500.
    originalEndX = (arrowStat.endX - bounds.left)*base.width()/bounds.width();
    originalEndY = (arrowStat.endY - bounds.top)*base.height()/bounds.height();
    originalStartX = (arrowStat.startX - bounds.left)*base.width()/bounds.width();
    originalStartY = (arrowStat.startY - bounds.top)*base.height()/bounds.height();
    arrowStat.drag = false;
  }

  @Override
  public boolean persistSelection(float x, float y){
    // Float.MIN_VALUE acts as a signal to report the current selection without hit-testing.
    if(x == Float.MIN_VALUE){
      return selected;
    }
    boolean selection = false;
    // Hit tests run in order (start handle, end handle, then the shaft), so a touch near both a
    // handle and the shaft selects the handle. Each test uses AnnotatableDraweeView.value as the
    // radius.
    if(RectangleTool.getDistance(arrowStat.startX, arrowStat.startY, x, y) < AnnotatableDraweeView.value){
      arrowStat.moveStart = true;
      arrowStat.moveEnd = false;
      arrowStat.drag = false;
      arrowStat.shouldChange = true;
      selection = true;
    }else if(RectangleTool.getDistance(arrowStat.endX, arrowStat.endY, x, y) < AnnotatableDraweeView.value){
      arrowStat.moveStart = false;
      arrowStat.moveEnd = true;
      arrowStat.drag= false;
      arrowStat.shouldChange=true;
      selection = true;
    }else if(distanceFromPoint(new PointF(x,y), new PointF(arrowStat.startX, arrowStat.startY), new PointF(arrowStat.endX, arrowStat.endY)) < AnnotatableDraweeView.value){
      arrowStat.moveStart = false;
      arrowStat.moveEnd = false;
      arrowStat.drag = true;
      arrowStat.shouldChange=true;
      selection = true;
    }
    selected = selection;
    // On deselection, the offsets are refreshed from image points so later scaling places the
    // arrow correctly.
    if(!selected){
      convertPointsToImagePoints();
    }
    return selected;
  }

  /**
   * Returns the distance from pt to the segment p1-p2: param is the projection of pt onto the
   * line, clamped to the ends.
   */
  private double distanceFromPoint(PointF pt, PointF p1, PointF p2) {
    float A = pt.x - p1.x;
    float B = pt.y - p1.y;
    float C = p2.x - p1.x;
    float D = p2.y - p1.y;

    float dot = A * C + B * D;
    float len_sq = C * C + D * D;
    float param = dot / len_sq;

    float xx, yy;

    // When p1 equals p2, len_sq is 0 and param is NaN, so the equality check is what picks p1 in
    // that case.
    if (param < 0 || (p1.x == p2.x && p1.y == p2.y)) {
      xx = p1.x;
      yy = p1.y;
    }else if (param > 1) {
      xx = p2.x;
      yy = p2.y;
    }else {
      xx = p1.x + param * C;
      yy = p1.y + param * D;
    }

    float dx = pt.x - xx;
    float dy = pt.y - yy;
    return Math.sqrt(dx * dx + dy * dy);
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public void onOrientationChange() {
    // Once points have been converted before, the arrow is re-placed for the new bounds; before
    // that, only the conversion runs.
    if(arrowStat.imageViewBasedCoordinates){
      convertPointsToImagePoints();
      onScale();
    }else{
      convertPointsToImagePoints();
    }
  }

  private void convertPointsToImagePoints(){
    // Cached image points are reused unless they are missing or shouldChange was set by a new
    // selection.
    if(arrowStat.startPoint == null || arrowStat.shouldChange){
      arrowStat.startPoint = arrowStat.defaultZoomableController.mapViewToImage(new PointF(arrowStat.startX, arrowStat.startY));
      arrowStat.endPoint = arrowStat.defaultZoomableController.mapViewToImage(new PointF(arrowStat.endX, arrowStat.endY));
      arrowStat.shouldChange=false;
    }
    RectF size = arrowStat.defaultZoomableController.getImageBounds();
    float currentHeight = size.height();
    float currentWidth = size.width();
    // The mapped values are multiplied by the base image size, which gives the same base-scale
    // offsets that onUp produces.
    originalStartX = arrowStat.startPoint.x * currentWidth;
    originalStartY = arrowStat.startPoint.y * currentHeight;
    originalEndX =  arrowStat.endPoint.x * currentWidth;
    originalEndY = arrowStat.endPoint.y * currentHeight;
    arrowStat.imageViewBasedCoordinates = true;
  }

  @Override
  public void onScale() {
    RectF actualSize = arrowStat.defaultZoomableController.getCurrentImageBounds();
    RectF previousSize = arrowStat.defaultZoomableController.getImageBounds();
    // Example: base width 1000, current width 3000 and left 0 give widthMultiplier 3, so an offset
    // of 500 puts endX at 1500.
    widthMultiplier = actualSize.width()/previousSize.width();
    heightMultiplier = actualSize.height()/previousSize.height();
    arrowStat.startX = actualSize.left + originalStartX*widthMultiplier;
    arrowStat.startY = actualSize.top + originalStartY*heightMultiplier;
    arrowStat.endX = actualSize.left + originalEndX*widthMultiplier;
    arrowStat.endY = actualSize.top + originalEndY*heightMultiplier;
    arrowStat.path.reset();
    arrowStat.path.moveTo(arrowStat.startX, arrowStat.startY);
    arrowStat.path.lineTo(arrowStat.endX, arrowStat.endY);
  }

  /**
   * The four getters give the bounding box of the two endpoints in view coordinates.
   */
  @Override
  public float getMinX() {
    return arrowStat.startX < arrowStat.endX ? arrowStat.startX : arrowStat.endX;
  }

  @Override
  public float getMinY() {
    return arrowStat.startY < arrowStat.endY ? arrowStat.startY : arrowStat.endY;
  }

  @Override
  public float getMaxX() {
    return arrowStat.startX > arrowStat.endX ? arrowStat.startX : arrowStat.endX;
  }

  @Override
  public float getMaxY() {
    return arrowStat.startY > arrowStat.endY ? arrowStat.startY : arrowStat.endY;
  }

  @Override
  public SnippetDataItem getSnippetDataItem() {
    SnippetDataItem temp = new SnippetDataItem();
    temp.setType(2);

    Colors.setSnippetDataColor(arrowStat.paint.getColor(), temp);
    SnippetDataItem.Data data = new SnippetDataItem.Data();
    temp.setData(data);
    // Maps if no conversion has happened yet or the arrow is selected; otherwise the cached image
    // points are used as they are.
    if(arrowStat.startPoint == null || selected){
      arrowStat.startPoint = arrowStat.defaultZoomableController.mapViewToImage(new PointF(arrowStat.startX, arrowStat.startY));
      arrowStat.endPoint = arrowStat.defaultZoomableController.mapViewToImage(new PointF(arrowStat.endX, arrowStat.endY));
    }
    // The mapped points are used as fractions of the image size, giving positions in image pixels.
    float actualStartX = arrowStat.startPoint.x * arrowStat.imageWidth;
    float actualEndX = arrowStat.endPoint.x * arrowStat.imageWidth;
    float actualStartY = arrowStat.startPoint.y * arrowStat.imageHeight;
    float actualEndY = arrowStat.endPoint.y * arrowStat.imageHeight;

    // Example: start (100,50) and end (40,80) give headX 1 and headY 0, so tailX is 0 and tailY is
    // 1. The coordinates come out as {40, 50, 60, 30}: the lower x and y, then the non-negative x
    // and y spans.
    int headX = actualStartX > actualEndX ? 1 : 0;
    int headY = actualStartY > actualEndY ? 1 : 0;
    int tailX = headX == 0 ? 1 : 0;
    int tailY = headY == 0 ? 1 : 0;
    arrowStat.endFirstX = actualStartX;
    arrowStat.endFirstY = actualStartY;
    arrowStat.endLastX = actualEndX;
    arrowStat.endLastY = actualEndY;
    if(headX == 0){
      arrowStat.endLastX -= arrowStat.endFirstX;
    }else{
      arrowStat.endFirstX = arrowStat.endFirstX - arrowStat.endLastX;
      float tempO = arrowStat.endFirstX;
      arrowStat.endFirstX = arrowStat.endLastX;
      arrowStat.endLastX = tempO;
    }
    if(headY == 0){
      arrowStat.endLastY -= arrowStat.endFirstY;
    }else{
      arrowStat.endFirstY = arrowStat.endFirstY - arrowStat.endLastY;
      float tempO = arrowStat.endFirstY;
      arrowStat.endFirstY = arrowStat.endLastY;
      arrowStat.endLastY = tempO;
    }
    data.setHeadY(headY);
    data.setHeadX(headX);
    data.setTailX(tailX);
    data.setTailY(tailY);
    temp.setData(data);
    float[] coordinates = {arrowStat.endFirstX, arrowStat.endFirstY, arrowStat.endLastX, arrowStat.endLastY};
    temp.setCoordinates(coordinates);
    return temp;
  }

  @Override
  public void setState(ToolState toolState, DefaultZoomableController defaultZoomableController) {
    // Bounds are read before the state is swapped in; the incoming state is marked unselected
    // before it is copied.
    RectF actualSize = defaultZoomableController.getCurrentImageBounds();
    RectF previousSize = defaultZoomableController.getImageBounds();
    toolState.selected = false;
    this.toolState = new ArrowState((ArrowState) toolState);
    arrowStat = (ArrowState) this.toolState;
    // The saved base-scale offsets are taken into the tool so that later onScale calls use them.
    originalStartX = arrowStat.originalStartX;
    originalStartY = arrowStat.originalStartY;
    originalEndX = arrowStat.originalEndX;
    originalEndY = arrowStat.originalEndY;
    widthMultiplier = actualSize.width()/previousSize.width();
    heightMultiplier = actualSize.height()/previousSize.height();
    arrowStat.startX = actualSize.left + arrowStat.originalStartX*widthMultiplier;
    arrowStat.startY = actualSize.top + arrowStat.originalStartY*heightMultiplier;
    arrowStat.endX = actualSize.left + arrowStat.originalEndX*widthMultiplier;
    arrowStat.endY = actualSize.top + arrowStat.originalEndY*heightMultiplier;
    arrowStat.path.reset();
    arrowStat.path.moveTo(arrowStat.startX, arrowStat.startY);
    arrowStat.path.lineTo(arrowStat.endX, arrowStat.endY);
  }

  @Override
  public ToolState getCurrentState() {
    // Refreshes the offsets first, then stores them in the copy because the tool, not the state,
    // holds the live values.
    convertPointsToImagePoints();
    ArrowState temp = new ArrowState(arrowStat);
    temp.originalStartY = originalStartY;
    temp.originalStartX = originalStartX;
    temp.originalEndX = originalEndX;
    temp.originalEndY = originalEndY;
    return temp;
  }

  @Override
  public boolean changeTriggered() {
    // Reads the flag and clears it, so each change is reported once.
    boolean temp = changed;
    changed = false;
    return temp;
  }
}
