/*
 * Holds the mutable state of one arrow annotation: its endpoints in view coordinates, offsets for
 * re-placing them after the image bounds change, cached image-relative points, the gesture mode
 * flags, and the bitmap and path that ArrowTool draws. ArrowTool reads and writes these fields
 * directly. The copy constructor lets a tool hand out a snapshot of the state or take one in.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

public class ArrowState extends ToolState {

  /**
   * Gesture mode set by ArrowTool.persistSelection: when one of drag, moveStart or moveEnd is set
   * true there, the other two are set false.
   */
  boolean drag = false;
  boolean moveStart;
  boolean moveEnd;
  Matrix matrix = new Matrix();
  boolean draw = true;
  Bitmap arrow;
  float startX, startY, endX, endY;
  /**
   * Endpoint offsets from the image's left/top edge at base scale, filled in from the tool by
   * ArrowTool.getCurrentState so that setState can re-place the arrow later.
   */
  float originalStartX, originalStartY, originalEndX, originalEndY;
  float downX, downY;
  Path path;
  float heightMultiplier, widthMultiplier;
  /**
   * Endpoints from mapViewToImage, later multiplied by the image size; they are recomputed only
   * when null or when shouldChange is set.
   */
  PointF startPoint, endPoint;
  /**
   * Export box written by getSnippetDataItem: the lower x and y of the two endpoints, then the
   * width and height between them, in image pixels.
   */
  float endFirstX, endFirstY, endLastX, endLastY;

  // Copy constructor; matrix, path, bitmap and points are shared, not cloned
  public ArrowState(ArrowState other) {
    super(other);
    this.drag = other.drag;
    this.moveEnd = other.moveEnd;
    this.moveStart = other.moveStart;
    this.matrix = other.matrix;
    this.draw = other.draw;
    this.shouldChange = other.shouldChange;
    this.arrow = other.arrow;
    this.startX = other.startX;
    this.startY = other.startY;
    this.endX = other.endX;
    this.endY = other.endY;
    this.originalStartX = other.originalStartX;
    this.originalStartY = other.originalStartY;
    this.originalEndX = other.originalEndX;
    this.originalEndY = other.originalEndY;
    this.downX = other.downX;
    this.downY = other.downY;
    this.path = other.path;
    this.heightMultiplier = other.heightMultiplier;
    this.widthMultiplier = other.widthMultiplier;
    this.startPoint = other.startPoint;
    this.endPoint = other.endPoint;
    this.imageViewBasedCoordinates = other.imageViewBasedCoordinates;
    this.endFirstX = other.endFirstX;
    this.endFirstY = other.endFirstY;
    this.endLastX = other.endLastX;
    this.endLastY = other.endLastY;
  }

  public ArrowState() {}

  /**
   * Set on every hit in persistSelection so the next convertPointsToImagePoints remaps the cached
   * startPoint and endPoint.
   */
  boolean shouldChange = false;
  /**
   * Becomes true on the first call to convertPointsToImagePoints; after that, onOrientationChange
   * also calls onScale.
   */
  boolean imageViewBasedCoordinates = false;
}
