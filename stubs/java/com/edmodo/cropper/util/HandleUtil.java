/*
 * Stand-in for com.edmodo.cropper's HandleUtil in the version the app was written against (the
 * touch offset written into a PointF), which no registry serves (README, "Stand-ins").
 */
package com.edmodo.cropper.util;

import android.graphics.PointF;

import com.edmodo.cropper.cropwindow.handle.Handle;

public class HandleUtil {

    /**
     * The handle within targetRadius of (x, y): a corner first, then a side, then CENTER for a
     * touch inside the window; null for a touch elsewhere.
     */
    public static Handle getPressedHandle(float x, float y, float left, float top, float right,
                                          float bottom, float targetRadius) {
        boolean nearLeft = Math.abs(x - left) <= targetRadius;
        boolean nearRight = Math.abs(x - right) <= targetRadius;
        boolean nearTop = Math.abs(y - top) <= targetRadius;
        boolean nearBottom = Math.abs(y - bottom) <= targetRadius;
        boolean betweenX = x > left && x < right;
        boolean betweenY = y > top && y < bottom;
        if (nearLeft && nearTop) return Handle.TOP_LEFT;
        if (nearRight && nearTop) return Handle.TOP_RIGHT;
        if (nearLeft && nearBottom) return Handle.BOTTOM_LEFT;
        if (nearRight && nearBottom) return Handle.BOTTOM_RIGHT;
        if (nearLeft && betweenY) return Handle.LEFT;
        if (nearRight && betweenY) return Handle.RIGHT;
        if (nearTop && betweenX) return Handle.TOP;
        if (nearBottom && betweenX) return Handle.BOTTOM;
        if (betweenX && betweenY) return Handle.CENTER;
        return null;
    }

    /**
     * Writes into touchOffset the distance from (x, y) to the point the handle drags (its corner,
     * its side, or the window's center), so that adding it to later touches moves that point
     * without a jump.
     */
    public static void getOffset(Handle handle, float x, float y, float left, float top,
                                 float right, float bottom, PointF touchOffset) {
        float targetX = 0, targetY = 0;
        switch (handle) {
            case TOP_LEFT: targetX = left; targetY = top; break;
            case TOP_RIGHT: targetX = right; targetY = top; break;
            case BOTTOM_LEFT: targetX = left; targetY = bottom; break;
            case BOTTOM_RIGHT: targetX = right; targetY = bottom; break;
            case LEFT: targetX = left; targetY = y; break;
            case RIGHT: targetX = right; targetY = y; break;
            case TOP: targetX = x; targetY = top; break;
            case BOTTOM: targetX = x; targetY = bottom; break;
            case CENTER: targetX = (left + right) / 2f; targetY = (top + bottom) / 2f; break;
        }
        touchOffset.set(targetX - x, targetY - y);
    }
}
