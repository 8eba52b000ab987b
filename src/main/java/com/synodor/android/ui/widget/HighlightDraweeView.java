/*
 * Draws, over a zoomable image, a dark mask around a highlight rectangle, an outline of that
 * rectangle, and coloured point paths with optional arrow-head bitmaps. setHighlightData hands the
 * rectangle and paths, given in the coordinates of an image of a stated size, to a
 * HighlightZoomableController. Every transform change makes that controller remap them into view
 * coordinates. onDraw then reads the mapped rectangles and scaled points back from it.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.synodor.android.R;
import com.synodor.android.ui.drawee.DefaultZoomableController;
import com.synodor.android.ui.drawee.ZoomableDraweeView;

import java.util.List;

/**
 * Zoomable image view that darkens everything outside a highlight rectangle and draws
 * paths (lists of points, optionally with an arrow head) over the image.
 *
 * - Points of drawn structures are stored in "originalPoints" and set with the "setHighlightData" method.
 *      At any transformation of the image (scrolling, zooming) "scaledPoints" are updated from them.
 * - When the shown image changes, "setHighlightData" should be called with the new data.
 */
public class HighlightDraweeView extends ZoomableDraweeView {

  /**
   * Shared by all instances. -1 means the size has not been read yet, so only the first init()
   * loads each dimension from resources.
   */
  private static int HIGHLIGHT_RECTANGLE_STROKE_WIDTH = -1;
  private static int DRAWING_STROKE_WIDTH = -1;

  private Paint nonHighlightMask;
  private Paint highlightMask;
  private Paint strokePaint;

  public HighlightDraweeView(Context context) {
    super(context);
    init();
  }

  public HighlightDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HighlightDraweeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    if (HIGHLIGHT_RECTANGLE_STROKE_WIDTH == -1) {
      HIGHLIGHT_RECTANGLE_STROKE_WIDTH = getResources().getDimensionPixelSize(R.dimen.image_snippet_highlight_stroke_width);
    }

    if (DRAWING_STROKE_WIDTH == -1) {
      DRAWING_STROKE_WIDTH = getResources().getDimensionPixelSize(R.dimen.image_snippet_drawing_stroke_width);
    }

    nonHighlightMask = new Paint();
    nonHighlightMask.setColor(Color.BLACK);
    // 178 of 255 is about 70% opaque black, which dims everything outside the highlight.
    nonHighlightMask.setAlpha(178);

    highlightMask = new Paint();
    highlightMask.setStyle(Paint.Style.STROKE);
    highlightMask.setStrokeWidth(HIGHLIGHT_RECTANGLE_STROKE_WIDTH);

    strokePaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(DRAWING_STROKE_WIDTH);
  }

  @Override
  public void mainImageLoaded(boolean success) {
    // nothing
  }

  @Override
  public void imageThumbnailLoaded(boolean success) {
    // nothing
  }

  @Override
  protected void onFinalImageSet() {
    super.onFinalImageSet();
  }

  @Override
  public void onTransformChanged(Matrix transform) {
    super.onTransformChanged(transform);
    // The mask rectangles and scaled points depend on the current transform; without this call the
    // overlays would stay behind while the user pans or zooms.
    getHighlightZoomableController().updateHighlightRectangles();
  }

  public void autoZoomToRect(final RectF rect, final DefaultZoomableController.ZoomListener zoomListener) {
    // The controller fits the whole rect (in view coordinates) to the view by taking the smaller
    // ratio. For example, a 1000×800 view and a 200×100 rect give min(5, 8) = 5, animated around
    // the rect's centre.
    mZoomableController.autoZoomToRect(rect, zoomListener, false);
  }


  @Override
  public void swipeStarted() {
    // nothing
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Returns to the minimum scale at once, centred on the image middle, because the view size
    // changes with the configuration.
    getHighlightZoomableController().resetZoomWithoutAnim(); // reset image zoom
  }

  @Override
  protected DefaultZoomableController createZoomableController() {
    // getHighlightZoomableController casts mZoomableController to this type, so this factory is
    // what keeps that cast valid.
    return HighlightZoomableController.newInstance(this);
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    HighlightZoomableController drawableController = getHighlightZoomableController();
    // Paths are drawn only while a highlight rectangle is set; setHighlightData also clears the
    // paths when the rectangle is null.
    if (drawableController.highlight()) {
      // The four mask rectangles tile the view around the selection. Top and bottom span the full
      // width, while left and right fill the strips at the selection's height.
      canvas.drawRect(drawableController.getTopRectangle(), nonHighlightMask);
      canvas.drawRect(drawableController.getBottomRectangle(), nonHighlightMask);
      canvas.drawRect(drawableController.getLeftRectangle(), nonHighlightMask);
      canvas.drawRect(drawableController.getRightRectangle(), nonHighlightMask);
      canvas.drawRect(drawableController.getSelectedRectangle(), highlightMask);

      if (drawableController.getDrawPaths() != null) {
        for (final HighlightDraweeView.DrawPath drawPath : drawableController.getDrawPaths()) {
          final List<PointF> scaledPoints = drawPath.scaledPoints;
          if (scaledPoints == null) {
            continue;
          }

          int size = scaledPoints.size();
          // At least two points are needed to form one segment.
          if (size < 2) {
            continue;
          }

          // One Paint is shared by all paths, so its colour is reset for each path.
          strokePaint.setColor(drawPath.drawColor);

          Path path = new Path();
          PointF start = scaledPoints.get(0);
          path.moveTo(start.x, start.y);
          for (int i = 1; i < size; i++) {
            PointF point = scaledPoints.get(i);
            path.lineTo(point.x, point.y);
          }
          if (drawPath.closedPath) {
            path.close();
          }
          canvas.drawPath(path, strokePaint);

          if (drawPath.arrowHead != null) {
            // The bitmap is centred on the scaled point by using integer half sizes; for example,
            // a 25-pixel-wide bitmap is shifted left by 12.
            canvas.drawBitmap(drawPath.arrowHead, drawPath.arrowHeadPointScaled.x - drawPath.arrowHead.getWidth() / 2,
                drawPath.arrowHeadPointScaled.y - drawPath.arrowHead.getHeight() / 2, strokePaint);
          }
        }
      }
    }
  }

  public RectF getSelectedRectangle() {
    return getHighlightZoomableController().getSelectedRectangle();
  }

  private HighlightZoomableController getHighlightZoomableController() {
    return (HighlightZoomableController)mZoomableController;
  }

  public void setHighlightData(RectF highlightRectangle, List<HighlightDraweeView.DrawPath> drawPaths, float widthAtMoment, float heightAtMoment) {
    // The controller copies each DrawPath with fresh scaled points, so the caller's objects are
    // not rewritten on zoom. The width and height scale coordinates: with an original width of
    // 1000 and current bounds 500 wide, x = 200 maps to left + 100.
    getHighlightZoomableController().setHighlightData(highlightRectangle, drawPaths, widthAtMoment, heightAtMoment);
  }

  /**
   * Custom drawn path with drawColor, optional closing and an optional arrow head bitmap
   * drawn centred on the arrow head point.
   */
  public static class DrawPath {
    /**
     * These are in the coordinate space of the size given to setHighlightData, while scaledPoints
     * hold the matching view coordinates written by the controller.
     */
    public List<PointF> originalPoints;
    public List<PointF> scaledPoints;
    public int drawColor = Color.RED; // default color
    public boolean closedPath;
    public Bitmap arrowHead;

    public PointF arrowHeadPoint;
    public PointF arrowHeadPointScaled;

    public DrawPath() {
    }

    /**
     * This is a shallow copy, so the lists, points and bitmap are shared. The controller then
     * replaces scaledPoints and arrowHeadPointScaled with new objects.
     */
    public DrawPath(HighlightDraweeView.DrawPath d) {
      originalPoints = d.originalPoints;
      scaledPoints = d.scaledPoints;
      drawColor = d.drawColor;
      closedPath = d.closedPath;
      arrowHead = d.arrowHead;
      arrowHeadPoint = d.arrowHeadPoint;
      arrowHeadPointScaled = d.arrowHeadPointScaled;
    }
  }

}
