/*
 * Geometry helpers for line-end markers. createLineEndPath draws the marker for one LineEndType in
 * a local frame where the line ends at the origin and the marker mostly lies along negative x,
 * centred on the x axis. A passed-in Path is reset and refilled and a passed-in Matrix reused; a
 * null for either allocates a new one. computeCoordinate yields zero when both line ends coincide.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.LineEndType;

final class LineEnds {

    /**
     * Example: factor 2, zoom 3 and scale 1 give 7; start equal to end gives 0.
     */
    static float computeCoordinate(PointF start, PointF end, float zoom, float factor, float scale) {
        if (start.equals(end)) {
            return 0;
        }

        return factor * zoom + scale;
    }

    static Path createLineEndPath(LineEndType lineEndPosition, float lineWidth, float size, Path recycablePath, Matrix recyclableMatrix) {
        if (recycablePath == null) {
            recycablePath = new Path();
        } else {
            recycablePath.reset();
        }

        // With lineWidth 2 and size 10, diff is 1 and half is 5.
        final float diff = lineWidth * 0.5f;
        final float half = size * 0.5f;

        RectF rect;
        // A null type throws NullPointerException here; NONE leaves the path empty.
        switch (lineEndPosition) {
            case BUTT:
                recycablePath.moveTo(0f, half);
                recycablePath.lineTo(0f, -half);
                break;
            case CIRCLE:
                // For size 10 the rect is (-10,-5,0,5) with radii of half its sides, a circle of
                // diameter size touching the origin.
                rect = new RectF(-size, -half, 0f, -half + size);
                recycablePath.addRoundRect(rect, rect.width() / 2.0f, rect.height() / 2.0f, Path.Direction.CW);
                break;
            case CLOSED_ARROW:
                recycablePath.moveTo(-size, half);
                // The tip sits diff, half the line width, past the origin: (-10,5), (1,0),
                // (-10,-5) for size 10 and width 2.
                recycablePath.lineTo(diff, 0f);
                recycablePath.lineTo(-size, -half);
                recycablePath.close();
                break;
            case DIAMOND:
                // Size 10 gives (-10,0), (-5,5), (0,0), (-5,-5).
                recycablePath.moveTo(-size, 0f);
                recycablePath.lineTo(-half, -half + size);
                recycablePath.lineTo(0f, 0f);
                recycablePath.lineTo(-half, -half);
                recycablePath.close();
                break;
            case NONE:
                break;
            case OPEN_ARROW:
                recycablePath.moveTo(-size, half);
                recycablePath.lineTo(diff, 0f);
                recycablePath.lineTo(-size, -half);
                recycablePath.lineTo(diff, 0f);
                recycablePath.close();
                break;
            case REVERSE_CLOSED_ARROW:
                recycablePath.moveTo(0f, 0f);
                recycablePath.lineTo(size, half);
                recycablePath.lineTo(size, -half);
                recycablePath.close();
                break;
            case REVERSE_OPEN_ARROW:
                recycablePath.moveTo(size, half);
                recycablePath.lineTo(diff, 0f);
                recycablePath.lineTo(size, -half);
                recycablePath.lineTo(diff, 0f);
                recycablePath.close();
                break;
            case SLASH:
                recycablePath.moveTo(0f, -half);
                recycablePath.lineTo(0f, half);

                if (recyclableMatrix == null) {
                    recyclableMatrix = new Matrix();
                }
                // The vertical bar is tilted 30 degrees about the origin, then shifted by diff
                // along x.
                recyclableMatrix.setRotate(30);
                recyclableMatrix.postTranslate(diff, 0);
                recycablePath.transform(recyclableMatrix);
                break;
            case SQUARE:
                rect = new RectF(-size, -half, 0f, -half + size);
                recycablePath.moveTo(rect.left, rect.top);
                recycablePath.lineTo(rect.right, rect.top);
                recycablePath.lineTo(rect.right, rect.bottom);
                recycablePath.lineTo(rect.left, rect.bottom);
                recycablePath.close();
                break;
        }

        // Reverse arrows are built pointing to +x and shifted back by size: the closed one becomes
        // (-10,0), (0,5), (0,-5) for size 10.
        if (lineEndPosition == LineEndType.REVERSE_OPEN_ARROW || lineEndPosition == LineEndType.REVERSE_CLOSED_ARROW) {
            if (recyclableMatrix == null) {
                recyclableMatrix = new Matrix();
            }
            // setTranslate overwrites whatever a recycled matrix held.
            recyclableMatrix.setTranslate(-size, 0);
            recycablePath.transform(recyclableMatrix);
        }

        return recycablePath;
    }
}
