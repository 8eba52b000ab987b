/*
 * Draws a freehand stroke over a zoomable image and lets the user move or resize it once it is
 * selected. Touches flow through onDown, onMove and onUp. While unselected they append points and
 * extend a smoothed quadratic path. While selected, onMove either translates every point from a
 * touch-down snapshot or sets a scale matrix that onDraw applies, and onUp turns the scaled shape
 * back into points. persistSelection picks the mode, while convertPointsToImagePoints, onScale and
 * setState move points between view and image-relative coordinates so the stroke follows zooming,
 * rotation and saved state.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.ui.drawee.AnnotatableDraweeView;
import com.synodor.android.ui.drawee.DefaultZoomableController;

import java.util.ArrayList;
import java.util.List;

public class LineTool extends BaseDrawingTool{
    /**
     * Plain x/y pair that getPoints fills with positions sampled along the path.
     */
    private class FlaotPoint {
        float x;
        float y;

        public FlaotPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Ratio of the displayed image bounds to the controller's base image bounds on each axis,
     * recomputed before use. A current width of 2000 over a base width of 1000 gives 2.
     */
    float widthMultiplier;
    float heightMultiplier;

    /**
     * Kept index-aligned with lineStat.pathPoints, since every added path point is added here too.
     * During a drag it holds the touch-down positions, so each move offsets from a fixed start
     * instead of compounding. After convertPointsToImagePoints it holds offsets from the image
     * bounds' origin, which onScale scales back into view coordinates.
     */
    List<PointF> originalPoints = new ArrayList<>();
    Path originalPath = new Path();

    /**
     * Same object as the inherited toolState, and setState replaces both together.
     */
    LineState lineStat;

    /**
     * Gives the LineState created by the base constructor a gray 4-pixel stroke paint for the
     * selection box, plus a fresh path and scale matrix.
     */
    public LineTool(Paint paint, DefaultZoomableController defaultZoomableController) {
        super("Line", paint, defaultZoomableController);
        lineStat =  (LineState) toolState;
        lineStat.boundryPaint = new Paint();
        lineStat.boundryPaint.setStrokeWidth(4);
        lineStat.boundryPaint.setColor(Color.GRAY);
        lineStat.boundryPaint.setStyle(Paint.Style.STROKE);

        lineStat.path = new Path();
        lineStat.scaleMatrix = new Matrix();

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // During a resize, path is rebuilt each frame from scaledPath, the unscaled shape, so the
        // matrix is applied once rather than compounding on an already scaled path; getPoints
        // later samples this transformed path.
        if (lineStat.scaled) {
            lineStat.path.reset();
            lineStat.path.addPath(lineStat.scaledPath);
            lineStat.path.transform(lineStat.scaleMatrix);
        }
        canvas.drawPath(lineStat.path, lineStat.paint);

        // The circle at the box's bottom-right marks the corner where persistSelection treats
        // nearby touches as resize.
        if (selected && lineStat.boundsRect != null)
        {
            canvas.drawRect(lineStat.boundsRect, lineStat.boundryPaint);
            canvas.drawCircle(lineStat.boundsRect.right, lineStat.boundsRect.bottom, 10f, lineStat.selectedPaint);
        }

        canvas.restore();
    }

    /**
     * Clamps x to the displayed image's horizontal edges so dragged points stay on it; getYValue
     * does the same for y.
     */
    private float getXValue(float x)
    {
        if (x < lineStat.defaultZoomableController.getCurrentImageBounds().left) {
            return lineStat.defaultZoomableController.getCurrentImageBounds().left;
        } else if (x > lineStat.defaultZoomableController.getCurrentImageBounds().right) {
            return lineStat.defaultZoomableController.getCurrentImageBounds().right;
        }

        return x;
    }

    private float getYValue(float y)
    {
        if (y < lineStat.defaultZoomableController.getCurrentImageBounds().top) {
            return lineStat.defaultZoomableController.getCurrentImageBounds().top;
        } else if (y > lineStat.defaultZoomableController.getCurrentImageBounds().bottom) {
            return lineStat.defaultZoomableController.getCurrentImageBounds().bottom;
        }

        return y;
    }

    @Override
    public void onDown(float x, float y) {
        // Only draw when the touch starts inside the image
        lineStat.draw = (x < lineStat.defaultZoomableController.getCurrentImageBounds().left || x > lineStat.defaultZoomableController.getCurrentImageBounds().right
                || y < lineStat.defaultZoomableController.getCurrentImageBounds().top || y > lineStat.defaultZoomableController.getCurrentImageBounds().bottom) ?
                false : true;

        // When selected, snapshot the current points so onMove can offset each from its touch-down
        // position. Otherwise a new stroke starts at the touch point in both paths and both lists.
        if (selected)
        {
            int size = lineStat.pathPoints.size();

            for(int i = 0; i < size; i++)
            {
                PointF scaledPointF = lineStat.pathPoints.get(i);
                PointF pointF = originalPoints.get(i);
                pointF.x = scaledPointF.x;
                pointF.y = scaledPointF.y;
            }
        }

        else {
            lineStat.path.reset();
            lineStat.scaledPath.reset();

            lineStat.pathPoints.add(new PointF(x, y));
            originalPoints.add(new PointF(x, y));

            lineStat.path.moveTo(x, y);
            lineStat.scaledPath.moveTo(x, y);
        }

        lineStat.downX = x;
        lineStat.downY = y;

    }

    @Override
    public void onMove(float x, float y) {
        // A gesture that began outside the image is ignored throughout.
        if (!lineStat.draw)
            return;

        PointF firstPoint = lineStat.pathPoints.get(0);
        int size = lineStat.pathPoints.size();
        PointF lastPoint = lineStat.pathPoints.get(size - 1);
        float dx = Math.abs(x - lineStat.downX);
        float dy = Math.abs(y - lineStat.downY);

        // The tolerance is measured from the touch-down point, not the last one. Once the finger is
        // that far from the start, every later move is accepted.
        if (dx >= ToolState.TOUCH_TOLERANCE || dy >= ToolState.TOUCH_TOLERANCE)
        {
            if (selected) {

                if (lineStat.boundsRect == null) {
                    lineStat.boundsRect = new RectF();
                    lineStat.path.computeBounds(lineStat.boundsRect, true);
                }

                // Drag mode: each point becomes its snapshot plus the finger's total offset,
                // clamped to the image. A snapshot at (100, 50) with the finger 30 right and 10 up
                // moves to (130, 40). Both paths are rebuilt through midpoints, as when drawing.
                if (lineStat.drag)
                {
                    RectF currentBounds = lineStat.defaultZoomableController.getCurrentImageBounds();
                    RectF newBounds = lineStat.defaultZoomableController.getImageBounds();
                    widthMultiplier = currentBounds.width() / newBounds.width();
                    heightMultiplier = currentBounds.height() / newBounds.height();

                    if (lineStat.pathPoints.size() > 0) {
                        lineStat.path.reset();
                        lineStat.scaledPath.reset();
                        PointF pointF = lineStat.pathPoints.get(0);
                        PointF pOriginal = originalPoints.get(0);
                        pointF.x = getXValue(pOriginal.x + (x - lineStat.downX));
                        pointF.y = getYValue(pOriginal.y + (y - lineStat.downY));

                        lineStat.path.moveTo(pointF.x, pointF.y);
                        lineStat.scaledPath.moveTo(pointF.x, pointF.y);

                        for (int i = 1; i < size; ++i)
                        {
                            PointF pOld = lineStat.pathPoints.get(i - 1);
                            PointF pNew = lineStat.pathPoints.get(i);
                            PointF pOriginal1 = originalPoints.get(i);
                            pNew.x = getXValue(pOriginal1.x + (x - lineStat.downX));
                            pNew.y  = getYValue(pOriginal1.y + (y - lineStat.downY));
                            lineStat.path.quadTo(pOld.x, pOld.y, (pOld.x + pNew.x) / 2f, (pOld.y + pNew.y) / 2f);
                            lineStat.scaledPath.quadTo(pOld.x, pOld.y, (pOld.x + pNew.x) / 2f, (pOld.y + pNew.y) / 2f);
                        }
                    }

                    lineStat.path.computeBounds(lineStat.boundsRect, true);
                    // Clearing originalsSet makes onUp sync the moved points back into
                    // originalPoints.
                    lineStat.originalsSet = false;
                    changed = true;
                }
                else {


                    // Resize mode: the scale is the finger's distance from the box's left or top
                    // edge over the size captured at selection, rounded to two decimals. Left 100,
                    // width 200 and x 350 give 1.25. Pivoting at the top-left keeps that corner
                    // fixed.
                    lineStat.percentX = (x - lineStat.boundsRect.left) / lineStat.originalWidth;
                    lineStat.percentY = (y - lineStat.boundsRect.top) / lineStat.originalHeight;

                    lineStat.scaleX = (float) (Math.round(lineStat.percentX * 100d) / 100d);
                    lineStat.scaleY = (float) (Math.round(lineStat.percentY * 100d) / 100d);

                    lineStat.scaleMatrix.setScale(lineStat.scaleX, lineStat.scaleY, lineStat.boundsRect.left, lineStat.boundsRect.top);

                    // path is only transformed in onDraw, so these bounds reflect the last drawn
                    // frame; scaled makes onDraw apply the matrix and onUp resample.
                    lineStat.path.computeBounds(lineStat.boundsRect, true);
                    lineStat.originalsSet = false;
                    lineStat.scaled = true;

                    changed = true;
                }
            }
            else
                {
                // The previous point is the control point and the curve ends halfway to the new
                // point, smoothing the stroke.
                lineStat.scaledPath.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + x) / 2f, (lastPoint.y + y) / 2f);
                lineStat.path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + x) / 2f, (lastPoint.y + y) / 2f);

                PointF pointF = new PointF(x, y);
                lineStat.pathPoints.add(pointF);
                originalPoints.add(new PointF(x, y));

                changed = true;
            }
        }
    }

    /**
     * Replaces every point in both lists with positions sampled evenly along the current path, so
     * a matrix-scaled shape becomes plain points again.
     */
    private void recalculatePoints()
    {
        FlaotPoint points[] = getPoints();

        for (int i = 0; i < points.length; i++)
        {
            PointF pointF = lineStat.pathPoints.get(i);
            FlaotPoint p1 = points[i];

            PointF p = originalPoints.get(i);
            p.x = p1.x;
            pointF.x = p1.x;

            p.y = p1.y;
            pointF.y = p1.y;
        }

        lineStat.tempPath.reset();
    }

    @Override
    public void onUp(float x, float y) {

        // Runs after a fresh selection or a drag or resize. A finished resize is resampled first,
        // and scaled is cleared so onDraw stops applying the matrix. originalPoints is then synced
        // so the next drag starts from the final positions.
        if (!lineStat.originalsSet) {

            if (lineStat.scaled)
            {
                recalculatePoints();
                lineStat.scaled = false;
            }

            for (int i = 0; i < lineStat.pathPoints.size(); i++) {
                PointF p = originalPoints.get(i);
                PointF pointF = lineStat.pathPoints.get(i);
                p.x = pointF.x;
                p.y = pointF.y;
            }

            lineStat.originalsSet = true;
        }

        lineStat.drag = false;

    }

    @Override
    public boolean persistSelection(float x, float y)
    {
        // Float.MIN_VALUE as x queries the selection without changing it.
        if (x == Float.MIN_VALUE)
            return selected;


        // A touch within AnnotatableDraweeView.value of the points' largest x and y picks resize,
        // one near any point picks drag, and anything else deselects. The resize test runs first,
        // so it wins when both match.
        if (RectangleTool.getDistance(getMaxX(), getMaxY(), x, y) < AnnotatableDraweeView.value)
        {
            selected = true;
            lineStat.drag = false;
            lineStat.shouldChange = true;
        }

        else if (pointIsCloseToLinePoints(x, y)) {
            selected = true;
            lineStat.drag = true;
            lineStat.shouldChange = true;
        }

        else
            selected = false;

        // A fresh selection leaves originalsSet false so the next onUp resyncs; deselection stores
        // the points in image-relative form.
        lineStat.originalsSet = selected == false;

        if (!selected)
            convertPointsToImagePoints();

        else {
            if (lineStat.boundsRect == null) {
                lineStat.boundsRect = new RectF();
                lineStat.path.computeBounds(lineStat.boundsRect, true);
            }

            // Resize in onMove divides by this captured size, and scaledPath keeps the unscaled
            // shape the matrix is applied to.
            lineStat.originalWidth = lineStat.boundsRect.width();
            lineStat.originalHeight = lineStat.boundsRect.height();
            lineStat.originalBounds.left = lineStat.boundsRect.left;
            lineStat.originalBounds.right = lineStat.boundsRect.right;
            lineStat.originalBounds.top = lineStat.boundsRect.top;
            lineStat.originalBounds.bottom = lineStat.boundsRect.bottom;

            lineStat.scaledPath.set(lineStat.path);
            PointF point = lineStat.pathPoints.get(0);
            originalPath.moveTo(point.x, point.y);

            for (int i = 1; i < lineStat.pathPoints.size(); ++i) {

                PointF pNew = lineStat.pathPoints.get(i);
                PointF pOld = lineStat.pathPoints.get(i - 1);
                originalPath.quadTo(pNew.x, pNew.y, (pNew.x + pOld.x) / 2f, (pNew.y + pOld.y) / 2f);
            }
        }

        return selected;
    }
    
    /**
     * Returns at the first point within the hit distance; an empty stroke never matches.
     */
    private boolean pointIsCloseToLinePoints(float x, float y){
        int pathPointsSize = lineStat.pathPoints.size();
        PointF pathPoint;
        for (int i = 0;i<pathPointsSize;i++){
            pathPoint = lineStat.pathPoints.get(i);
            if (RectangleTool.getDistance(pathPoint.x, pathPoint.y, x , y) < AnnotatableDraweeView.value)
                return true;
        }
        return false;
    }

    @Override
    public void setSelected(boolean reselect)
    {
        selected = reselect;
    }

    @Override
    public void onOrientationChange()
    {
        // Both branches store image-relative points; only a stroke already held that way is
        // rebuilt at once for the new bounds.
        if (lineStat.imageViewBasedCoordinates) {
            convertPointsToImagePoints();
            onScale();
        }
        else {
            convertPointsToImagePoints();
        }


    }

    /**
     * scalePoints comes from mapViewToImage, and originalPoints becomes those values times the
     * base image bounds' size. scalePoints is recomputed only when shouldChange is set or the list
     * is empty, so repeated calls reuse it. A scale x of 0.25 with base width 1000 becomes 250.
     */
    private void convertPointsToImagePoints() {

        int pointsSize = lineStat.pathPoints.size();

        if (lineStat.shouldChange || lineStat.scalePoints.size() == 0) {

            // Scale points are kept in a separate list so that translations
            // during a drag do not alter them
            lineStat.scalePoints.clear();

            for (int i = 0; i < pointsSize; ++i) {

                PointF p = originalPoints.get(i);
                PointF p2 = lineStat.pathPoints.get(i);
                p.x = p2.x;
                p.y = p2.y;
                lineStat.scalePoints.add(lineStat.defaultZoomableController.mapViewToImage(p));
            }

            lineStat.shouldChange = false;
        }

        // Map the image-relative scale points onto the image bounds
        RectF rect = lineStat.defaultZoomableController.getImageBounds();
        float width = rect.width();
        float height = rect.height();

        for (int i = 0; i < pointsSize; ++i)
        {
            PointF p = originalPoints.get(i);
            PointF scaledPoint = lineStat.scalePoints.get(i);
            p.x = scaledPoint.x * width;
            p.y = scaledPoint.y * height;
        }

        lineStat.imageViewBasedCoordinates = true;
    }

    /**
     * Each point becomes the current image's top-left plus its stored offset times the
     * current-to-base ratio, so convertPointsToImagePoints must have run first. With left 40 and
     * ratio 2, offset 250 lands at 540. An empty stroke leaves path untouched.
     */
    @Override
    public void onScale()
    {

        RectF currentBounds = lineStat.defaultZoomableController.getCurrentImageBounds();
        RectF newBounds =lineStat.defaultZoomableController.getImageBounds();
        widthMultiplier = currentBounds.width() / newBounds.width();
        heightMultiplier = currentBounds.height() / newBounds.height();

        if (lineStat.pathPoints.size() > 0) {
            lineStat.path.reset();

            PointF pointF = lineStat.pathPoints.get(0);
            PointF pOriginal = originalPoints.get(0);
            pointF.x = currentBounds.left + (pOriginal.x * widthMultiplier);
            pointF.y = currentBounds.top + (pOriginal.y * heightMultiplier);

            lineStat.path.moveTo(pointF.x, pointF.y);

            for (int i = 1; i < lineStat.pathPoints.size(); ++i)
            {
                PointF pOld = lineStat.pathPoints.get(i - 1);
                PointF pNew = lineStat.pathPoints.get(i);
                PointF pOriginal1 = originalPoints.get(i);
                pNew.x = currentBounds.left + (pOriginal1.x * widthMultiplier);
                pNew.y  = currentBounds.top + (pOriginal1.y * heightMultiplier);
                lineStat.path.quadTo(pOld.x, pOld.y, (pOld.x + pNew.x) / 2f, (pOld.y + pNew.y) / 2f);
            }
        }
    }

    /**
     * Uses lineStat.min and lineStat.iterator as scratch, so the last result stays in the shared
     * state; an empty stroke returns -1. The other three extent getters work the same way.
     */
    @Override
    public float getMinX() {

        int size = lineStat.pathPoints.size();

        if (size > 0) {
            lineStat.min = lineStat.pathPoints.get(0).x;

            for (lineStat.iterator = 1; lineStat.iterator < size; lineStat.iterator++) {
                if (lineStat.pathPoints.get(lineStat.iterator).x < lineStat.min)
                    lineStat.min = lineStat.pathPoints.get(lineStat.iterator).x;
            }
            return lineStat.min;
        }

        return -1f;
    }

    @Override
    public float getMinY() {

        int size = lineStat.pathPoints.size();

        if (size > 0) {
            lineStat.min = lineStat.pathPoints.get(0).y;

            for (lineStat.iterator = 1; lineStat.iterator < size; lineStat.iterator++) {
                if (lineStat.pathPoints.get(lineStat.iterator).y < lineStat.min)
                    lineStat.min = lineStat.pathPoints.get(lineStat.iterator).y;
            }

            return lineStat.min;
        }

        return -1f;
    }

    @Override
    public float getMaxX() {
        int size = lineStat.pathPoints.size();

        if (size > 0) {
            lineStat.max = lineStat.pathPoints.get(0).x;

            for (lineStat.iterator = 1; lineStat.iterator < size; lineStat.iterator++) {
                if (lineStat.pathPoints.get(lineStat.iterator).x > lineStat.max)
                    lineStat.max = lineStat.pathPoints.get(lineStat.iterator).x;
            }

            return lineStat.max;
        }

        return -1f;
    }

    @Override
    public float getMaxY() {
        int size = lineStat.pathPoints.size();

        if (size > 0) {
            lineStat.max = lineStat.pathPoints.get(0).y;

            for (lineStat.iterator = 1; lineStat.iterator < size; lineStat.iterator++) {
                if (lineStat.pathPoints.get(lineStat.iterator).y > lineStat.max)
                    lineStat.max = lineStat.pathPoints.get(lineStat.iterator).y;
            }

            return lineStat.max;
        }

        return -1f;
    }

    /**
     * Samples one position per path point at equal arc-length steps. For a length of 300 and 4
     * points it samples at 0, 75, 150 and 225. The last entry is then overwritten by a sample at
     * 1.1 times the length, which PathMeasure clamps to the end, so the endpoint is kept.
     */
    private FlaotPoint[] getPoints()
    {

        int size = lineStat.pathPoints.size();
        FlaotPoint[] floats = new FlaotPoint[size];

        PathMeasure pathMeasure = new PathMeasure(lineStat.path, false);
        float length = pathMeasure.getLength();
        float distance = 0f;
        float speed = length / lineStat.pathPoints.size();
        int i = 0;
        RectF pathBounds = new RectF();
        lineStat.path.computeBounds(pathBounds, true);
        // Kept when getPosTan reports no position, as on a zero-length path.
        float[] aCoordinates = {pathBounds.left, pathBounds.top};

        // Sample the path at evenly spaced distances, one point per path point
        while (i < lineStat.pathPoints.size())
        {
            pathMeasure.getPosTan(distance, aCoordinates, null);
            floats[i] = new FlaotPoint(aCoordinates[0], aCoordinates[1]);
            i = i + 1;
            distance = distance + speed;
        }

        pathMeasure.getPosTan(pathMeasure.getLength() * 1.1f, aCoordinates, null);
        floats[size - 1] = new FlaotPoint(aCoordinates[0], aCoordinates[1]);
        return floats;
    }

    /**
     * Writes type 0, version 2, the paint color and flat x, y pairs of scale points times
     * lineStat.imageWidth and imageHeight, so three points give six floats. An empty scalePoints
     * is first filled from originalPoints.
     */
    @Override
    public SnippetDataItem getSnippetDataItem() {

        SnippetDataItem snippetDataItem = new SnippetDataItem();
        snippetDataItem.setType(0);
        snippetDataItem.setVersion(2);
        Colors.setSnippetDataColor(lineStat.paint.getColor(), snippetDataItem);
        snippetDataItem.setData(new SnippetDataItem.Data());

        int size = lineStat.scalePoints.size();

        if (size == 0) {

            size = lineStat.pathPoints.size();

            for (int i = 0; i < size; ++i)
                lineStat.scalePoints.add(lineStat.defaultZoomableController.mapViewToImage(originalPoints.get(i)));
        }

        size = lineStat.scalePoints.size();
        ArrayList<Float> arrayList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            arrayList.add(lineStat.scalePoints.get(i).x * lineStat.imageWidth);
            arrayList.add(lineStat.scalePoints.get(i).y * lineStat.imageHeight);
        }

        float[] coordinates = new float[arrayList.size()];
        int count = 0;

        for (Float f : arrayList) {
            coordinates[count++] = f != null ? f : 0;
        }

        snippetDataItem.setCoordinates(coordinates);
        return snippetDataItem;
    }

    /**
     * The saved state is marked unselected, copied into a new LineState that also becomes
     * toolState, and its points are copied into this tool's list. The path is then rebuilt in view
     * coordinates the way onScale does.
     */
    @Override
    public void setState(ToolState toolState, DefaultZoomableController defaultZoomableController)
    {
        RectF currentBounds =defaultZoomableController.getCurrentImageBounds();
        RectF newBounds = defaultZoomableController.getImageBounds();
        toolState.selected = false;

        lineStat = new LineState((LineState) toolState);

        originalPoints.clear();
        for (PointF p : ((LineState) toolState).originalPoints) {
            lineStat.originalPoints.add(p);
            originalPoints.add(new PointF(p.x, p.y));
        }

        this.toolState = lineStat;
        widthMultiplier = currentBounds.width() / newBounds.width();
        heightMultiplier = currentBounds.height() / newBounds.height();

        if (lineStat.pathPoints.size() > 0) {

            lineStat.path.reset();

            PointF pointF = lineStat.pathPoints.get(0);
            PointF pOriginal = lineStat.originalPoints.get(0);
            pointF.x = currentBounds.left + (pOriginal.x * widthMultiplier);
            pointF.y = currentBounds.top + (pOriginal.y * heightMultiplier);

            lineStat.path.moveTo(pointF.x, pointF.y);

            for (int i = 1; i < lineStat.pathPoints.size(); ++i)
            {
                PointF pOld = lineStat.pathPoints.get(i - 1);
                PointF pNew = lineStat.pathPoints.get(i);
                PointF pOriginal1 = lineStat.originalPoints.get(i);
                pNew.x = currentBounds.left + (pOriginal1.x * widthMultiplier);
                pNew.y  = currentBounds.top + (pOriginal1.y * heightMultiplier);
                lineStat.path.quadTo(pOld.x, pOld.y, (pOld.x + pNew.x) / 2f, (pOld.y + pNew.y) / 2f);
            }
        }
    }

    /**
     * Reads and clears the flag, so each change is reported once.
     */
    @Override
    public boolean changeTriggered() {
        boolean changedLocal = changed;
        changed = false;
        return changedLocal;
    }

    /**
     * Returns a copy holding fresh PointF copies, so later edits here do not move the snapshot's
     * offsets.
     */
    @Override
    public ToolState getCurrentState() {

        convertPointsToImagePoints();
        LineState lineState = new LineState(lineStat);

        for (PointF p : originalPoints)
            lineState.originalPoints.add(new PointF(p.x, p.y));


        return lineState;
    }
}
