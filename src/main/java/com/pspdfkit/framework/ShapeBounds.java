/*
 * Static helpers that measure how far a shape's drawing reaches beyond its geometry.
 * getArrowExtent returns a margin based on the border width, and on the cloud intensity when the
 * border effect is cloudy. computeArrowBounds builds a line-end path at one end point with
 * LineEnds, rotates and moves it the way LineEndsShape draws it, and returns its bounds widened
 * for the stroke.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.LineEndType;

public final class ShapeBounds {
    public static float getArrowExtent(Annotation ann) {
        AnnotationType annotationType = ann.getType();
        float borderWidth = ann.getBorderWidth();
        float effectIntensity = 0.0f;
        if (ann.getBorderEffect() == BorderEffect.CLOUDY) {
            effectIntensity = ann.getBorderEffectIntensity();
        }
        if (effectIntensity > 0.0f) {
            // Cloudy borders take precedence over the type, e.g. intensity 2 and width 1 give
            // (8.5+1)*2 = 19.
            return (4.25f * effectIntensity + borderWidth) * 2.0f;
        }
        switch (annotationType) {
            case LINE:
                // √2 × width covers a square stroke corner turned 45°, e.g. width 2 gives about
                // 2.83.
                double calculatedMaxSize = Math.sqrt(2.0d) * borderWidth;
                return (float) calculatedMaxSize;
            case POLYLINE:
            case POLYGON:
                double calculatedMaxSize2 = Math.sqrt(2.0d);
                float arrowWidth = ((float) calculatedMaxSize2) * borderWidth;
                // For polylines and polygons the margin also allows for a decoration five widths
                // long, e.g. width 2 gives max(2.83, 10) = 10.
                float arrowHeight = (10.0f * borderWidth) / 2.0f;
                return Math.max(arrowWidth, arrowHeight);
            default:
                return borderWidth;
        }
    }

    public static RectF computeArrowBounds(PointF firstEnd, PointF lastEnd, LineEndType endType, float lineWidth) {
        // The y difference is inverted for canvas coordinates, and π minus the angle is used,
        // matching the orientation used in LineEndsShape.drawContent.
        double lineAngle = Math.atan2(firstEnd.y - lastEnd.y, lastEnd.x - firstEnd.x);
        Matrix endMatrix = new Matrix();
        endMatrix.setRotate((float) Math.toDegrees(3.141592653589793d - lineAngle));
        endMatrix.postTranslate(firstEnd.x, firstEnd.y);
        RectF expandedBounds = new RectF();
        // Uses the same fixed arrow width of 1.75 and length of 12 that LineEndsShape starts with.
        float distance = LineEnds.computeCoordinate(firstEnd, lastEnd, lineWidth, 1.75f, 12.0f);
        Path firstEndPath = LineEnds.createLineEndPath(endType, lineWidth, distance, null, null);
        if (!firstEndPath.isEmpty()) {
            firstEndPath.transform(endMatrix);
            firstEndPath.computeBounds(expandedBounds, true);
            // A negative inset grows the bounds by half the stroke diagonal on each side, e.g.
            // lineWidth 4 adds about 2.83.
            float maxExpand = -(float) (Math.sqrt(2.0d) * lineWidth / 2.0d);
            expandedBounds.inset(maxExpand, maxExpand);
        }
        // An empty end path returns an all-zero RectF.
        return expandedBounds;
    }
}
