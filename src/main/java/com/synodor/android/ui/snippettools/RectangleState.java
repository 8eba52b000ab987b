/*
 * Carries a rectangle tool's state on top of ToolState: a RectF, start and end points with
 * separate float coordinates, original start and end coordinates, touch-down coordinates and the
 * flags down, xOnly, yOnly, shouldChange and imageViewBasedCoordinates. It can be created empty or
 * from another instance. Each field has a getter and setter that read or write it directly, with
 * no checks.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.PointF;
import android.graphics.RectF;

public class RectangleState extends ToolState {

    /**
     * Reference fields start null and every float and boolean starts at zero or false, so an
     * instance from the no-argument constructor has no rectangle or points until they are set.
     */
    RectF rectF;

    boolean down = false;
    boolean imageViewBasedCoordinates = false;
    PointF startPoint;
    PointF endPoint;
    float endX = 0, endY = 0, startX = 0, startY = 0;
    boolean xOnly = false, yOnly = false;
    boolean shouldChange = false;
    float downX, downY;
    /**
     * Set only through the setters below; this class never derives them from startX, startY, endX
     * or endY.
     */
    float originalStartX, originalStartY, originalEndX, originalEndY;

    public RectangleState(){ }

    /**
     * Copies each of this class's fields after handing the source to ToolState's constructor.
     * Primitives are copied by value, but rectF, startPoint and endPoint are assigned as
     * references, so both instances share those objects and changing one's RectF or points changes
     * the other's too.
     */
    public RectangleState(RectangleState rectangleState)
    {
        super(rectangleState);

        this.rectF = rectangleState.rectF;
        this.down = rectangleState.down;
        this.imageViewBasedCoordinates = rectangleState.imageViewBasedCoordinates;
        this.startPoint = rectangleState.startPoint;
        this.endPoint = rectangleState.endPoint;
        this.endX = rectangleState.endX;
        this.endY = rectangleState.endY;
        this.startX = rectangleState.startX;
        this.startY = rectangleState.startY;
        this.xOnly = rectangleState.xOnly;
        this.yOnly = rectangleState.yOnly;
        this.shouldChange = rectangleState.shouldChange;
        this.downX = rectangleState.downX;
        this.downY = rectangleState.downY;
        this.originalStartX = rectangleState.originalStartX;
        this.originalStartY = rectangleState.originalStartY;
        this.originalEndX = rectangleState.originalEndX;
        this.originalEndY = rectangleState.originalEndY;
    }

    /**
     * Setters store the given value or reference as is, including null, and getters return the
     * stored object itself rather than a copy.
     */
    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isImageViewBasedCoordinates() {
        return imageViewBasedCoordinates;
    }

    public void setImageViewBasedCoordinates(boolean imageViewBasedCoordinates) {
        this.imageViewBasedCoordinates = imageViewBasedCoordinates;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public boolean isxOnly() {
        return xOnly;
    }

    public void setxOnly(boolean xOnly) {
        this.xOnly = xOnly;
    }

    public boolean isyOnly() {
        return yOnly;
    }

    public void setyOnly(boolean yOnly) {
        this.yOnly = yOnly;
    }

    public boolean isShouldChange() {
        return shouldChange;
    }

    public void setShouldChange(boolean shouldChange) {
        this.shouldChange = shouldChange;
    }

    public float getDownX() {
        return downX;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public float getDownY() {
        return downY;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public float getOriginalStartX() {
        return originalStartX;
    }

    public void setOriginalStartX(float originalStartX) {
        this.originalStartX = originalStartX;
    }

    public float getOriginalStartY() {
        return originalStartY;
    }

    public void setOriginalStartY(float originalStartY) {
        this.originalStartY = originalStartY;
    }

    public float getOriginalEndX() {
        return originalEndX;
    }

    public void setOriginalEndX(float originalEndX) {
        this.originalEndX = originalEndX;
    }

    public float getOriginalEndY() {
        return originalEndY;
    }

    public void setOriginalEndY(float originalEndY) {
        this.originalEndY = originalEndY;
    }
}
