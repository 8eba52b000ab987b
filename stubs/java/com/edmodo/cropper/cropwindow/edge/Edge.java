/*
 * Stand-in for com.edmodo.cropper's Edge in the version the app was written against (RectF image
 * bounds, settable minimum, whole-window setRect/toRect/moveTo), which no registry serves: the
 * served com.edmodo:cropper:1.0.1 takes Rect and has none of these (README, "Stand-ins").
 * The four edges of the one crop window of the process, in view pixels.
 */
package com.edmodo.cropper.cropwindow.edge;

import android.graphics.RectF;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** The least width and height the crop window keeps while an edge is dragged. */
    public static int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /** Places the window on the given rect. */
    public static void setRect(RectF rect) {
        LEFT.coordinate = rect.left;
        TOP.coordinate = rect.top;
        RIGHT.coordinate = rect.right;
        BOTTOM.coordinate = rect.bottom;
    }

    /** The window as a rect, written into out, or into a new rect when out is null. */
    public static RectF toRect(RectF out) {
        if (out == null) {
            out = new RectF();
        }
        out.set(LEFT.coordinate, TOP.coordinate, RIGHT.coordinate, BOTTOM.coordinate);
        return out;
    }

    /** Moves the window, keeping its size, so that its center lies at (centerX, centerY). */
    public static void moveTo(float centerX, float centerY) {
        float dx = centerX - (LEFT.coordinate + RIGHT.coordinate) / 2f;
        float dy = centerY - (TOP.coordinate + BOTTOM.coordinate) / 2f;
        LEFT.offset(dx);
        RIGHT.offset(dx);
        TOP.offset(dy);
        BOTTOM.offset(dy);
    }

    boolean isHorizontalPosition() {
        return this == LEFT || this == RIGHT;
    }

    /**
     * Moves this edge to x (LEFT, RIGHT) or y (TOP, BOTTOM), snapped to the image side within
     * snapRadius, kept inside the image, and kept the least length from the opposite edge. With
     * aspectRatio (width / height) other than 1 the least length grows on the longer axis so that
     * both sides of a window of that ratio keep the minimum.
     */
    public void adjustCoordinate(float x, float y, RectF imageRect, float snapRadius, float aspectRatio) {
        float position = isHorizontalPosition() ? x : y;
        float minLength = MIN_CROP_LENGTH_PX * (isHorizontalPosition()
                ? Math.max(1f, aspectRatio) : Math.max(1f, 1f / aspectRatio));
        switch (this) {
            case LEFT:
                if (position - imageRect.left < snapRadius) position = imageRect.left;
                position = Math.min(position, RIGHT.coordinate - minLength);
                coordinate = Math.max(position, imageRect.left);
                break;
            case TOP:
                if (position - imageRect.top < snapRadius) position = imageRect.top;
                position = Math.min(position, BOTTOM.coordinate - minLength);
                coordinate = Math.max(position, imageRect.top);
                break;
            case RIGHT:
                if (imageRect.right - position < snapRadius) position = imageRect.right;
                position = Math.max(position, LEFT.coordinate + minLength);
                coordinate = Math.min(position, imageRect.right);
                break;
            case BOTTOM:
                if (imageRect.bottom - position < snapRadius) position = imageRect.bottom;
                position = Math.max(position, TOP.coordinate + minLength);
                coordinate = Math.min(position, imageRect.bottom);
                break;
        }
    }
}
