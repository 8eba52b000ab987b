/*
 * Stand-in for com.edmodo.cropper's Handle in the version the app was written against (RectF
 * image bounds), which no registry serves (README, "Stand-ins"). A handle drags the edges it
 * names; CENTER moves the whole window. All positions are in view pixels.
 */
package com.edmodo.cropper.cropwindow.handle;

import android.graphics.RectF;

import com.edmodo.cropper.cropwindow.edge.Edge;

public enum Handle {
    TOP_LEFT(Edge.LEFT, Edge.TOP),
    TOP_RIGHT(Edge.RIGHT, Edge.TOP),
    BOTTOM_LEFT(Edge.LEFT, Edge.BOTTOM),
    BOTTOM_RIGHT(Edge.RIGHT, Edge.BOTTOM),
    LEFT(Edge.LEFT, null),
    TOP(null, Edge.TOP),
    RIGHT(Edge.RIGHT, null),
    BOTTOM(null, Edge.BOTTOM),
    CENTER(null, null);

    private final Edge verticalEdge;
    private final Edge horizontalEdge;

    Handle(Edge verticalEdge, Edge horizontalEdge) {
        this.verticalEdge = verticalEdge;
        this.horizontalEdge = horizontalEdge;
    }

    /** Drags this handle to (x, y), the window's ratio free. */
    public void updateCropWindow(float x, float y, RectF imageRect, float snapRadius) {
        if (this == CENTER) {
            moveCenter(x, y, imageRect);
            return;
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1);
        }
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1);
        }
    }

    /**
     * Drags this handle to (x, y) keeping the window at aspectRatio (width / height). The edges
     * opposite the handle stay; a side handle keeps the window's center on the other axis. The
     * window stays inside the image, and at least Edge.MIN_CROP_LENGTH_PX on its shorter side
     * while the image leaves room for that.
     */
    public void updateCropWindow(float x, float y, float aspectRatio, RectF imageRect, float snapRadius) {
        if (this == CENTER) {
            moveCenter(x, y, imageRect);
            return;
        }
        float left = Edge.LEFT.getCoordinate(), top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate(), bottom = Edge.BOTTOM.getCoordinate();
        float centerX = (left + right) / 2f, centerY = (top + bottom) / 2f;

        // The room the image leaves for the width and height, and the size the drag asks for.
        float maxWidth, maxHeight, width, height;
        if (verticalEdge == Edge.LEFT) {
            maxWidth = right - imageRect.left;
            width = right - snap(x, imageRect.left, snapRadius);
        } else if (verticalEdge == Edge.RIGHT) {
            maxWidth = imageRect.right - left;
            width = snap(x, imageRect.right, snapRadius) - left;
        } else {
            maxWidth = 2 * Math.min(centerX - imageRect.left, imageRect.right - centerX);
            width = 0;
        }
        if (horizontalEdge == Edge.TOP) {
            maxHeight = bottom - imageRect.top;
            height = bottom - snap(y, imageRect.top, snapRadius);
        } else if (horizontalEdge == Edge.BOTTOM) {
            maxHeight = imageRect.bottom - top;
            height = snap(y, imageRect.bottom, snapRadius) - top;
        } else {
            maxHeight = 2 * Math.min(centerY - imageRect.top, imageRect.bottom - centerY);
            height = 0;
        }

        // The axis dragged further sets the size; the ratio gives the other.
        width = Math.max(width, height * aspectRatio);
        float minWidth = Edge.MIN_CROP_LENGTH_PX * Math.max(1f, aspectRatio);
        width = Math.max(width, minWidth);
        width = Math.min(width, Math.min(maxWidth, maxHeight * aspectRatio));
        height = width / aspectRatio;

        if (verticalEdge == Edge.LEFT) {
            left = right - width;
        } else if (verticalEdge == Edge.RIGHT) {
            right = left + width;
        } else {
            left = centerX - width / 2f;
            right = centerX + width / 2f;
        }
        if (horizontalEdge == Edge.TOP) {
            top = bottom - height;
        } else if (horizontalEdge == Edge.BOTTOM) {
            bottom = top + height;
        } else {
            top = centerY - height / 2f;
            bottom = centerY + height / 2f;
        }
        Edge.setRect(new RectF(left, top, right, bottom));
    }

    private static float snap(float position, float imageSide, float snapRadius) {
        return Math.abs(position - imageSide) < snapRadius ? imageSide : position;
    }

    /** Moves the window's center to (x, y), then back inside the image where it left it. */
    private static void moveCenter(float x, float y, RectF imageRect) {
        Edge.moveTo(x, y);
        float dx = 0, dy = 0;
        if (Edge.LEFT.getCoordinate() < imageRect.left) {
            dx = imageRect.left - Edge.LEFT.getCoordinate();
        } else if (Edge.RIGHT.getCoordinate() > imageRect.right) {
            dx = imageRect.right - Edge.RIGHT.getCoordinate();
        }
        if (Edge.TOP.getCoordinate() < imageRect.top) {
            dy = imageRect.top - Edge.TOP.getCoordinate();
        } else if (Edge.BOTTOM.getCoordinate() > imageRect.bottom) {
            dy = imageRect.bottom - Edge.BOTTOM.getCoordinate();
        }
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }
}
