/*
 * Draws an axis-aligned rectangle annotation from touch input over a zoomable image, and lets a
 * selected rectangle be resized by a corner or moved by an edge. Touch callbacks (onDown, onMove,
 * onUp) update start and end corners held in the shared RectangleState, in view coordinates, and
 * onDraw turns them into a normalized RectF. The original* fields keep the same corners in
 * unzoomed image-bound units, so onScale, setState and onOrientationChange can rebuild view
 * coordinates after zoom or rotation. persistSelection does hit testing and decides whether a
 * later drag resizes or translates, and getSnippetDataItem exports the rectangle scaled to the
 * image size.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.synodor.android.model.comments.snippet.SnippetDataItem;
import com.synodor.android.ui.drawee.AnnotatableDraweeView;
import com.synodor.android.ui.drawee.DefaultZoomableController;

/**
 * The cast in the constructor assumes the toolState set up by the base constructor is a
 * RectangleState, otherwise it throws ClassCastException.
 */
public class RectangleTool extends BaseDrawingTool {

    /**
     * Set to true when onMove resizes by dragging the end corner, and to false when it translates
     * a selected rectangle.
     */
    boolean remove = false;
    private RectangleState rectangleState;

    public float getWidthMultiplier() {
        return widthMultiplier;
    }

    public void setWidthMultiplier(float widthMultiplier) {
        this.widthMultiplier = widthMultiplier;
    }

    /**
     * Ratio of the current (zoomed) image-bounds width to the unzoomed image-bounds width, set by
     * onScale and setState; for example 1000 / 500 gives 2.
     */
    float widthMultiplier;

    public float getHeightMultiplier() {
        return heightMultiplier;
    }

    public void setHeightMultiplier(float heightMultiplier) {
        this.heightMultiplier = heightMultiplier;
    }

    float heightMultiplier;

    public float getOriginalStartX() {
        return originalStartX;
    }

    public void setOriginalStartX(float originalStartX) {
        this.originalStartX = originalStartX;
    }

    /**
     * The original* corners are a view-coordinate snapshot between onDown and onUp, and are in
     * unzoomed image-bound units after onUp or convertPointsToImagePoints.
     */
    float originalStartX;

    public float getOriginalStartY() {
        return originalStartY;
    }

    public void setOriginalStartY(float originalStartY) {
        this.originalStartY = originalStartY;
    }

    float originalStartY;

    public float getOriginalEndX() {
        return originalEndX;
    }

    public void setOriginalEndX(float originalEndX) {
        this.originalEndX = originalEndX;
    }

    float originalEndX;

    public float getOriginalEndY() {
        return originalEndY;
    }

    public void setOriginalEndY(float originalEndY) {
        this.originalEndY = originalEndY;
    }

    float originalEndY;

    public RectangleTool(Paint paint, DefaultZoomableController defaultZoomableController) {
        super("Rectangle", paint, defaultZoomableController);
        rectangleState = (RectangleState) toolState;
        // A fresh RectF is needed because onDraw writes into it field by field.
        rectangleState.setRectF(new RectF());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Normalizes start and end so that left <= right and top <= bottom whatever way the drag
        // went; for example start (100,200) and end (50,300) take the second branch and give left
        // 50, top 200, right 100, bottom 300.
        if (rectangleState.isDown()) {
            if (rectangleState.getEndX() < rectangleState.getStartX() && rectangleState.getEndY() < rectangleState.getStartY()) {
                rectangleState.getRectF().left  = rectangleState.getEndX();
                rectangleState.getRectF().top    = rectangleState.getEndY();
                rectangleState.getRectF().right = rectangleState.getStartX();
                rectangleState.getRectF().bottom  = rectangleState.getStartY();
            } else if (rectangleState.getEndX() < rectangleState.getStartX()) {
                rectangleState.getRectF().left  = rectangleState.getEndX();
                rectangleState.getRectF().top    = rectangleState.getStartY();
                rectangleState.getRectF().right = rectangleState.getStartX();
                rectangleState.getRectF().bottom  = rectangleState.getEndY();
            } else if (rectangleState.getEndY() < rectangleState.getStartY()) {
                rectangleState.getRectF().left  = rectangleState.getStartX();
                rectangleState.getRectF().top    = rectangleState.getEndY();
                rectangleState.getRectF().right = rectangleState.getEndX();
                rectangleState.getRectF().bottom  = rectangleState.getStartY();
            } else {
                rectangleState.getRectF().left  = rectangleState.getStartX();
                rectangleState.getRectF().top    = rectangleState.getStartY();
                rectangleState.getRectF().right = rectangleState.getEndX();
                rectangleState.getRectF().bottom  = rectangleState.getEndY();
            }
        }
        // When not down, the RectF from the last rebuild is drawn unchanged.
        canvas.drawRect(rectangleState.getRectF(), rectangleState.paint);
        // A selected rectangle gets four handles of radius 15 at its corners.
        if(selected) {
            canvas.drawCircle(rectangleState.getRectF().left, rectangleState.getRectF().top, 15, rectangleState.selectedPaint);
            canvas.drawCircle(rectangleState.getRectF().left, rectangleState.getRectF().bottom, 15, rectangleState.selectedPaint);
            canvas.drawCircle(rectangleState.getRectF().right, rectangleState.getRectF().top, 15, rectangleState.selectedPaint);
            canvas.drawCircle(rectangleState.getRectF().right, rectangleState.getRectF().bottom, 15, rectangleState.selectedPaint);
        }
    }

    @Override
    public void onDown(float x, float y) {
        if(selected) {
            // Grab the corner nearest to the touch by swapping start and end
            if(Math.abs(x - rectangleState.getStartX()) < Math.abs(x - rectangleState.getEndX())) {
                // With start x 100, end x 300 and a touch at x 110, the start is nearer (10 <
                // 190), so start becomes 300 and end 100, and onMove, which always writes the end,
                // then drags the touched corner.
                float tmpX = rectangleState.getEndX();
                rectangleState.setEndX(rectangleState.getStartX());
                rectangleState.setStartX(tmpX);
            }
            if(Math.abs(y - rectangleState.getStartY()) < Math.abs(y - rectangleState.getEndY())) {
                float tmpY = rectangleState.getEndY();
                rectangleState.setEndY(rectangleState.getStartY());
                rectangleState.setStartY(tmpY);
            }
        }else {
            rectangleState.setStartX(x);
            rectangleState.setStartY(y);
        }
        // The down point is the origin for the translation delta in onMove.
        rectangleState.setDownX(x);
        rectangleState.setDownY(y);
        // The snapshot of the corners at the moment of touch lets onMove compute every translated
        // position from fixed values instead of adding up deltas.
        setOriginalStartX(rectangleState.getStartX());
        setOriginalStartY(rectangleState.getStartY());
        setOriginalEndX(rectangleState.getEndX());
        setOriginalEndY(rectangleState.getEndY());
        // Setting down makes onDraw rebuild the RectF from start and end on each frame.
        rectangleState.setDown(true);
    }

    @Override
    public void onMove(float x, float y) {
        // The tolerance is measured from the start corner, so no change happens until the finger
        // is 30 units or more from it on either axis.
        float dx = Math.abs(x - rectangleState.getStartX());
        float dy = Math.abs(y - rectangleState.getStartY());
        if (dx >= ToolState.TOUCH_TOLERANCE || dy >= ToolState.TOUCH_TOLERANCE) {
            // The edge flags are set by isXInRange or isYInRange in persistSelection; a corner hit
            // clears both, so that case falls through to resizing.
            if(selected && (rectangleState.isxOnly() || rectangleState.isyOnly())){
                // An edge was grabbed: move the whole rectangle, clamped to the image
                float moveX = x - rectangleState.getDownX();
                float moveY = y - rectangleState.getDownY();
                // The delta is clamped first so the larger edge stays inside the bounds, then so
                // the smaller edge does; with bounds 0..500, originals 100..400 and a move of
                // +150, 550 clamps to 500 giving 100, and then 100 + 100 = 200 keeps 100.
                moveX = getXValue(Math.max(getOriginalStartX(), getOriginalEndX()) + moveX) - Math.max(getOriginalStartX(), getOriginalEndX());
                moveX = getXValue(Math.min(getOriginalStartX(), getOriginalEndX()) + moveX) - Math.min(getOriginalStartX(), getOriginalEndX());
                moveY = getYValue(Math.max(getOriginalStartY(), getOriginalEndY()) + moveY) - Math.max(getOriginalStartY(), getOriginalEndY());
                moveY = getYValue(Math.min(getOriginalStartY(), getOriginalEndY()) + moveY) - Math.min(getOriginalStartY(), getOriginalEndY());
                rectangleState.setStartX(getXValue(getOriginalStartX() + moveX));
                rectangleState.setStartY(getYValue(getOriginalStartY() + moveY));
                rectangleState.setEndX(getXValue( getOriginalEndX() + moveX));
                rectangleState.setEndY(getYValue(getOriginalEndY() + moveY));
                changed = true;
                remove = false;
                return;
            }
            // Drawing or corner resizing: the end corner follows the finger and the start stays
            // fixed.
            rectangleState.setEndY(y);
            rectangleState.setEndX(x);
            changed = true;
            remove = true;
        }
    }

    /**
     * Reads and clears the flag, so each change is reported once; a second call without a move in
     * between returns false.
     */
    @Override
    public boolean changeTriggered(){
        boolean isSnippetDataChanged = changed;
        changed = false;
        return isSnippetDataChanged;
    }

    /**
     * Clamps an x value to the current image bounds, for example 550 to 500 when the right edge is
     * at 500.
     */
    private float getXValue(float potX) {
        if(potX < rectangleState.defaultZoomableController.getCurrentImageBounds().left) {
            return rectangleState.defaultZoomableController.getCurrentImageBounds().left;
        }
        if(potX > rectangleState.defaultZoomableController.getCurrentImageBounds().right) {
            return rectangleState.defaultZoomableController.getCurrentImageBounds().right;
        }
        return potX;
    }

    /**
     * Clamps a y value to the top and bottom of the current image bounds.
     */
    private float getYValue(float potY) {
        if(potY < rectangleState.defaultZoomableController.getCurrentImageBounds().top) {
            return rectangleState.defaultZoomableController.getCurrentImageBounds().top;
        }
        if(potY > rectangleState.defaultZoomableController.getCurrentImageBounds().bottom) {
            return rectangleState.defaultZoomableController.getCurrentImageBounds().bottom;
        }
        return potY;
    }

    @Override
    public void onUp(float x, float y) {
        // The drawn corners become the originals, stored in unzoomed image-bound units as onScale
        // expects.
        RectF currentImageBounds = rectangleState.defaultZoomableController.getCurrentImageBounds();
        RectF imageBounds = rectangleState.defaultZoomableController.getImageBounds();
        // This ratio is the inverse of the multipliers in onScale; with current width 1000 and
        // image width 500 it is 0.5, so a view x 300 over current left 100 stores (300 - 100) *
        // 0.5 = 100.
        float widthRatio = imageBounds.width() / currentImageBounds.width();
        float heightRatio = imageBounds.height() / currentImageBounds.height();
        setOriginalEndX((rectangleState.getEndX() - currentImageBounds.left) * widthRatio);
        setOriginalEndY((rectangleState.getEndY() - currentImageBounds.top) * heightRatio);
        setOriginalStartX((rectangleState.getStartX() - currentImageBounds.left) * widthRatio);
        setOriginalStartY((rectangleState.getStartY() - currentImageBounds.top) * heightRatio);
        // Clearing down freezes the RectF until onScale or the next onDown sets it again.
        rectangleState.setDown(false);
    }

    /**
     * Rebuilds view corners from the originals at the current zoom; for originals x 100, current
     * left 100 and multiplier 2, the start x becomes 100 + 100 * 2 = 300.
     */
    @Override
    public void onScale() {
        RectF currentImageBounds = rectangleState.defaultZoomableController.getCurrentImageBounds();
        RectF imageBounds = rectangleState.defaultZoomableController.getImageBounds();
        setWidthMultiplier(currentImageBounds.width() / imageBounds.width());
        setHeightMultiplier(currentImageBounds.height() / imageBounds.height());
        rectangleState.setStartX(currentImageBounds.left + getOriginalStartX() * getWidthMultiplier());
        rectangleState.setStartY(currentImageBounds.top + getOriginalStartY() * getHeightMultiplier());
        rectangleState.setEndX(currentImageBounds.left + getOriginalEndX() * getWidthMultiplier());
        rectangleState.setEndY(currentImageBounds.top + getOriginalEndY() * getHeightMultiplier());
        // Setting down makes the next onDraw rebuild the RectF from the rescaled corners.
        rectangleState.setDown(true);
    }

    @Override
    public SnippetDataItem getSnippetDataItem() {
        SnippetDataItem snippetDataItem = new SnippetDataItem();
        // The 20 type code and the color are stored alongside the coordinates.
        snippetDataItem.setType(20);

        snippetDataItem.setColor(Colors.colorToIntValue(rectangleState.color));

        // Points already in image units from convertPointsToImagePoints are reused unless a
        // selection hit allows a change; otherwise the view corners are mapped now.
        if(!rectangleState.isImageViewBasedCoordinates() || rectangleState.isShouldChange()) {
            rectangleState.setStartPoint(rectangleState.defaultZoomableController.mapViewToImage(new PointF(rectangleState.getStartX(), rectangleState.getStartY())));
            rectangleState.setEndPoint(rectangleState.defaultZoomableController.mapViewToImage(new PointF(rectangleState.getEndX(), rectangleState.getEndY())));
        }

        float left, top, right, bottom;

        // Orders each axis and scales by the image size; with start point (0.5,0.2), end point
        // (0.1,0.6), imageWidth 1000 and imageHeight 500, the result is left 100, right 500, top
        // 100, bottom 300.
        if (rectangleState.getStartPoint().x < rectangleState.getEndPoint().x) {
            left = rectangleState.getStartPoint().x * rectangleState.imageWidth;
            right = rectangleState.getEndPoint().x * rectangleState.imageWidth;
        } else {
            right = rectangleState.getStartPoint().x * rectangleState.imageWidth;
            left = rectangleState.getEndPoint().x * rectangleState.imageWidth;
        }

        if (rectangleState.getStartPoint().y < rectangleState.getEndPoint().y) {
            top = rectangleState.getStartPoint().y * rectangleState.imageHeight;
            bottom = rectangleState.getEndPoint().y * rectangleState.imageHeight;
        } else {
            bottom = rectangleState.getStartPoint().y * rectangleState.imageHeight;
            top = rectangleState.getEndPoint().y * rectangleState.imageHeight;
        }

        // Coordinates are left, top, width and height, so the example above gives {100, 100, 400,
        // 200}.
        snippetDataItem.setCoordinates(new float[]{left, top, Math.abs(right - left), Math.abs(bottom - top)});
        return snippetDataItem;
    }

    /**
     * Maps the view corners to image points only when none exist yet or a selection set
     * shouldChange, then clears that flag so later calls reuse the same points.
     */
    private void convertPointsToImagePoints() {
        if(rectangleState.getStartPoint() == null || rectangleState.isShouldChange()) {
            rectangleState.setStartPoint(rectangleState.defaultZoomableController.mapViewToImage(new PointF(rectangleState.getStartX(), rectangleState.getStartY())));
            rectangleState.setEndPoint(rectangleState.defaultZoomableController.mapViewToImage(new PointF(rectangleState.getEndX(), rectangleState.getEndY())));
            rectangleState.setShouldChange(false);
        }
        RectF imageBounds = rectangleState.defaultZoomableController.getImageBounds();
        float imageWidth = imageBounds.width();
        float imageHeight =  imageBounds.height();
        // Originals become the image points scaled by the unzoomed image-bounds size, the units
        // that onScale and setState expect.
        setOriginalStartX(rectangleState.getStartPoint().x * imageWidth);
        setOriginalStartY(rectangleState.getStartPoint().y * imageHeight);
        setOriginalEndX(rectangleState.getEndPoint().x * imageWidth);
        setOriginalEndY(rectangleState.getEndPoint().y * imageHeight);
        // Marks the points as image based, which getSnippetDataItem and onOrientationChange check.
        rectangleState.setImageViewBasedCoordinates(true);
    }

    /**
     * Maps the original corners from image to view and scales them by the view-bounds size, then
     * clears the image-based flag.
     */
    private void convertImagePointsToPoints() {
        PointF imageStartPoint = rectangleState.defaultZoomableController.mapImageToView(new PointF(getOriginalStartX(), getOriginalStartY()));
        PointF imageEndPoint = rectangleState.defaultZoomableController.mapImageToView(new PointF(getOriginalEndX(), getOriginalEndY()));
        setOriginalStartX(imageStartPoint.x * rectangleState.defaultZoomableController.getViewBounds().width());
        setOriginalStartY(imageStartPoint.y * rectangleState.defaultZoomableController.getViewBounds().height());
        setOriginalEndX(imageEndPoint.x * rectangleState.defaultZoomableController.getViewBounds().width());
        setOriginalEndY(imageEndPoint.y * rectangleState.defaultZoomableController.getViewBounds().height());
        rectangleState.setImageViewBasedCoordinates(false);
    }

    @Override
    public boolean persistSelection(float x, float y){
        // Float.MIN_VALUE is taken as a query that returns the current selection without any hit
        // test.
        if(x == Float.MIN_VALUE) {
            return selected;
        }
        // Each real touch starts unselected, so a miss deselects.
        selected = false;
        // A corner counts as hit when the touch lies within AnnotatableDraweeView.value of it; for
        // example a touch (3,4) away from a corner is 5 units off.
        if(getDistance(rectangleState.getStartX(), rectangleState.getStartY(), x, y) < AnnotatableDraweeView.value ||
                getDistance(rectangleState.getStartX(), rectangleState.getEndY(), x, y) < AnnotatableDraweeView.value ||
                getDistance(rectangleState.getEndX(), rectangleState.getStartY(), x, y) < AnnotatableDraweeView.value ||
                getDistance(rectangleState.getEndX(), rectangleState.getEndY(), x, y) < AnnotatableDraweeView.value) {
            selected = true;
            // Clearing both edge flags makes onMove resize by the corner instead of translating.
            rectangleState.setxOnly(false);
            rectangleState.setyOnly(false);
            // shouldChange forces the next conversion to map the corners again, because the drag
            // may move them.
            rectangleState.setShouldChange(true);
        } else if(isXInRange(rectangleState.getStartX(), rectangleState.getEndX(), rectangleState.getStartY(), x, y) ||
                isXInRange(rectangleState.getStartX(), rectangleState.getEndX(), rectangleState.getEndY(), x, y) ||
                isYInRange(rectangleState.getStartY(), rectangleState.getEndY(), rectangleState.getStartX(), y , x) ||
                isYInRange(rectangleState.getStartY(), rectangleState.getEndY(), rectangleState.getEndX(), y ,x)) {
            // The edge helpers have already set xOnly or yOnly; because of short-circuiting, only
            // the first edge that matches sets them.
            selected = true;
            rectangleState.setShouldChange(true);
        }
        if(!selected) {
            // On a miss, the current geometry is saved as image points so later zoom or rotation
            // can rebuild it.
            convertPointsToImagePoints();
        }
        return selected;
    }

    @Override
    public void onOrientationChange() {
        // Both paths refresh the image points; view coordinates are rebuilt through onScale only
        // when the points were already image based.
        if(rectangleState.isImageViewBasedCoordinates()) {
            convertPointsToImagePoints();
            onScale();
        } else {
            convertPointsToImagePoints();
        }
    }

    /**
     * Hit test for a horizontal edge at height startY: x lies strictly between the two x values in
     * either order, and y is within AnnotatableDraweeView.value of the edge; a hit sets yOnly.
     */
    private boolean isXInRange(float startX, float endX, float startY, float x, float y){
        boolean isRangeValid;
        if(startX < endX) {
            isRangeValid = startX < x && x < endX;
        } else {
            // If startX equals endX the range is empty and nothing is hit.
            isRangeValid = endX < startX && endX < x && x < startX;
        }

        isRangeValid = isRangeValid && Math.abs(startY - y) < AnnotatableDraweeView.value;
        if(isRangeValid) {
            rectangleState.setxOnly(false);
            rectangleState.setyOnly(true);
        }
        return isRangeValid;
    }

    /**
     * Mirror of isXInRange for a vertical edge at startX; a hit sets xOnly.
     */
    private boolean isYInRange(float startY, float endY, float startX, float y, float x) {
        boolean isRangeValid;
        if(startY < endY) {
            isRangeValid = startY < y && y < endY;
        } else {
            isRangeValid = endY < startY && endY < y && y < startY;
        }
        isRangeValid = isRangeValid && Math.abs(startX - x) < AnnotatableDraweeView.value;
        if(isRangeValid) {
            rectangleState.setxOnly(true);
            rectangleState.setyOnly(false);
        }
        return isRangeValid;
    }

    /**
     * Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static float getDistance(float x1, float y1, float x2, float y2) {
        float dx = (x1 - x2);
        float dy = (y1 - y2);
        float inRoot = (dx * dx) + (dy * dy);
        return (float) Math.sqrt(inRoot);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The min and max getters give the bounding box from start and end, whichever order the drag
     * had.
     */
    @Override
    public float getMinX() {
        float min = rectangleState.getStartX() < rectangleState.getEndX() ? rectangleState.getStartX() : rectangleState.getEndX();
        return min;
    }

    @Override
    public float getMinY() {
        float min = rectangleState.getStartY() < rectangleState.getEndY() ? rectangleState.getStartY() : rectangleState.getEndY();
        return min;
    }

    @Override
    public float getMaxX() {
        float max = rectangleState.getStartX() > rectangleState.getEndX() ? rectangleState.getStartX() : rectangleState.getEndX();
        return max;
    }

    @Override
    public float getMaxY() {
        float max = rectangleState.getStartY() > rectangleState.getEndY() ? rectangleState.getStartY() : rectangleState.getEndY();
        return max;
    }

    /**
     * Restores a saved state for the current zoom, converting the state's own originals to view
     * corners with the same formula as onScale and building the RectF directly, so nothing waits
     * for onDraw.
     */
    @Override
    public void setState(ToolState state, DefaultZoomableController defaultZoomableController) {
        RectF currentImageBounds = defaultZoomableController.getCurrentImageBounds();
        RectF imageBounds = defaultZoomableController.getImageBounds();
        // This clears selected on the state that was passed in, before it is copied, so the
        // restored rectangle starts unselected.
        state.selected = false;
        toolState = rectangleState = new RectangleState((RectangleState) state);
        setWidthMultiplier(currentImageBounds.width() / imageBounds.width());
        setHeightMultiplier(currentImageBounds.height() / imageBounds.height());
        rectangleState.setStartX(currentImageBounds.left + rectangleState.getOriginalStartX() * getWidthMultiplier());
        rectangleState.setStartY(currentImageBounds.top + rectangleState.getOriginalStartY() * getHeightMultiplier());
        rectangleState.setEndX(currentImageBounds.left + rectangleState.getOriginalEndX() * getWidthMultiplier());
        rectangleState.setEndY(currentImageBounds.top + rectangleState.getOriginalEndY() * getHeightMultiplier());
        if (rectangleState.getEndX() < rectangleState.getStartX() && rectangleState.getEndY() < rectangleState.getStartY()) {
            rectangleState.getRectF().left  = rectangleState.getEndX();
            rectangleState.getRectF().top    = rectangleState.getEndY();
            rectangleState.getRectF().right = rectangleState.getStartX();
            rectangleState.getRectF().bottom  = rectangleState.getStartY();
        } else if (rectangleState.getEndX() < rectangleState.getStartX()) {
            rectangleState.getRectF().left  = rectangleState.getEndX();
            rectangleState.getRectF().top    = rectangleState.getStartY();
            rectangleState.getRectF().right = rectangleState.getStartX();
            rectangleState.getRectF().bottom  = rectangleState.getEndY();
        } else if (rectangleState.getEndY() < rectangleState.getStartY()) {
            rectangleState.getRectF().left  = rectangleState.getStartX();
            rectangleState.getRectF().top    = rectangleState.getEndY();
            rectangleState.getRectF().right = rectangleState.getEndX();
            rectangleState.getRectF().bottom  = rectangleState.getStartY();
        } else {
            rectangleState.getRectF().left  = rectangleState.getStartX();
            rectangleState.getRectF().top    = rectangleState.getStartY();
            rectangleState.getRectF().right = rectangleState.getEndX();
            rectangleState.getRectF().bottom  = rectangleState.getEndY();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public ToolState getCurrentState() {
        // Converting first makes the originals match the current geometry in image-bound units
        // before they are copied.
        convertPointsToImagePoints();
        // The local variable hides the field; the returned object is a new RectangleState carrying
        // the tool's originals, not the live state.
        RectangleState rectangleState = new RectangleState(this.rectangleState);
        rectangleState.originalEndY = this.getOriginalEndY();
        rectangleState.originalEndX = this.getOriginalEndX();
        rectangleState.originalStartX = this.getOriginalStartX();
        rectangleState.originalStartY = this.getOriginalStartY();
        return rectangleState;
    }

}
