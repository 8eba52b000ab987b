/*
 * Holds the working data of a line tool. This covers touch and drag flags, point lists, paths in
 * original and scaled form, bounds, a scale matrix with its factors, and the original dimensions.
 * The copy constructor lets one state be built from another, with most object fields shared rather
 * than duplicated.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class LineState extends ToolState {

    boolean drag = false;
    List<PointF> originalPoints = new ArrayList<>();
    List<PointF> pathPoints = new ArrayList<>();
    boolean draw = true;
    boolean shouldChange = false;
    List<PointF> scalePoints = new ArrayList<>();
    float downX, downY;
    /**
     * path, boundryPaint and boundsRect have no initializer, so they stay null until assigned, and
     * a copy carries that null along.
     */
    Path path;
    boolean imageViewBasedCoordinates = false;
    Paint boundryPaint;
    float min, max;
    int iterator;
    Path scaledPath = new Path();
    boolean scaled = false;
    RectF originalBounds = new RectF();
    Path tempPath = new Path();
    RectF boundsRect;
    Matrix scaleMatrix = new Matrix();
    float percentX, percentY;
    Path originalPath = new Path();
    float originalWidth = 0, originalHeight = 0;
    /**
     * The scale factors start at 1. The percent fields and original sizes start at 0 until they
     * are set.
     */
    float scaleX = 1, scaleY = 1;
    float[] aCoordinates = {0, 0};
    boolean originalsSet = false;

    public LineState() {

    }

    /**
     * Copies field by field: primitives by value, while lists, paths, paint, rectangles, matrix
     * and the coordinate array are shared with lineState, so a change made through either object
     * shows in both.
     */
    public LineState(LineState lineState) {
        super(lineState);
        // originalPoints and originalPath are not assigned here, so the copy keeps its own new
        // empty list and path.
        this.drag = lineState.drag;
        this.pathPoints = lineState.pathPoints;
        this.draw = lineState.draw;
        this.shouldChange = lineState.shouldChange;
        this.scalePoints = lineState.scalePoints;
        this.downX = lineState.downX;
        this.downY = lineState.downY;
        this.path = lineState.path;
        this.imageViewBasedCoordinates = lineState.imageViewBasedCoordinates;
        this.boundryPaint = lineState.boundryPaint;
        this.min = lineState.min;
        this.max = lineState.max;
        this.iterator = lineState.iterator;
        this.scaledPath = lineState.scaledPath;
        this.scaled = lineState.scaled;
        this.originalBounds = lineState.originalBounds;
        this.tempPath = lineState.tempPath;
        this.boundsRect = lineState.boundsRect;
        this.scaleMatrix = lineState.scaleMatrix;
        this.percentX = lineState.percentX;
        this.originalWidth = lineState.originalWidth;
        this.percentY = lineState.percentY;
        this.originalHeight = lineState.originalHeight;
        this.scaleX = lineState.scaleX;
        this.scaleY = lineState.scaleY;
        this.aCoordinates = lineState.aCoordinates;
        this.originalsSet = lineState.originalsSet;
    }
}
