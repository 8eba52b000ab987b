/*
 * Backs freehand ink drawing, where the drawable holds a list of strokes, each a list of points in
 * page-scale space. isHitWithin reads an InkAnnotation's lines into the strokes, skipping the work
 * when the lines' hash has not changed. contains erases stroke parts around a touch point. Setting
 * the DIRTY state records the time in lastCommitTime, and getScaledLines maps strokes back into
 * annotation space. Unlike the other handlers here, findAnnotation and isHit never create or
 * update an annotation.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for ink annotation creation and editing.
 */
public final class InkShapeHandler extends BaseShapeHandler<InkDrawable> implements HitTester {

    /**
     * Hash of the annotation lines last read; it starts at zero, and an equal hash makes
     * updateInkLines return without mapping any points.
     */
    private int lastLinesHash;

    /**
     * Milliseconds of the last switch to the DIRTY state, set in setState; zero until then.
     */
    private long lastCommitTime;

    private final Matrix workMatrix = new Matrix();

    /**
     * Milliseconds at which this handler was constructed.
     */
    private long creationTime = System.currentTimeMillis();

    public InkShapeHandler() {
        super(new InkDrawable());
    }

    public InkShapeHandler(@ColorInt int color, float width, float alpha) {
        super(new InkDrawable(color, width, alpha));
    }

    @Override
    public final boolean isHitWithin(@NonNull Annotation annotation, @NonNull Matrix matrix,
                                     float pageScale, boolean markAsDirty) {
        // While the shape has unsaved changes the annotation is not read, so it cannot overwrite
        // strokes in progress; the type check below is also skipped in that case.
        if (shape.isDirty()) {
            return false;
        }

        boolean changed = false;
        if (!(annotation instanceof InkAnnotation)) {
            throw new IllegalArgumentException("setAnnotation is implemented only for InkAnnotations.");
        }

        changed = updateInkLines((InkAnnotation) annotation, matrix, pageScale);
        changed |= super.isHitWithin(annotation, matrix, pageScale, markAsDirty);

        // Clearing the flag after syncing marks the shape as matching the annotation again.
        shape.clearDirty();

        return changed;
    }

    private boolean updateInkLines(InkAnnotation newAnnotation, @NonNull Matrix matrix, float pageScale) {
        final List<List<PointF>> newAnnotationLines = Utilities.copyLines(newAnnotation.getLines());
        // Hash of the copy; the same copy is what gets mapped below.
        final int lines = newAnnotationLines.hashCode();
        if (lastLinesHash == lines) {
            return false;
        }

        lastLinesHash = lines;
        // Annotation-to-shape mapping applies matrix and then divides by pageScale: with an
        // identity matrix and pageScale 2, an annotation point (20, 10) becomes (10, 5).
        final Matrix translation = new Matrix(matrix);
        float inverse = 1.0f / pageScale;
        translation.postScale(inverse, inverse);

        List<List<PointF>> inkList = new ArrayList<>(newAnnotationLines.size());
        for (List<PointF> newAnnotationLine : newAnnotationLines) {
            List<PointF> linePointsInPageScale = new ArrayList<>(newAnnotationLine.size());
            for (PointF point : newAnnotationLine) {
                PointF pointI = new PointF();
                MatrixUtils.mapPoint(point, pointI, translation);
                linePointsInPageScale.add(pointI);
            }
            inkList.add(linePointsInPageScale);
        }

        // Equal strokes mean nothing to redraw, although the new hash has already been stored.
        if (getLines().equals(inkList)) {
            return false;
        }

        shape.setStrokes(inkList);
        // Going through the overridden setState also stamps lastCommitTime.
        setState(RenderableShape.RenderState.DIRTY);
        return true;
    }

    @Override
    public final boolean contains(float x, float y, float size) {
        final PointF finger = new PointF(x, y);

        List<List<PointF>> oldLines = shape.getStrokes();
        // Erasing uses the stroke width and the touch size; the strokes are replaced only when the
        // result differs, and the return value says whether anything was erased.
        List<List<PointF>> newLines = InkEraser.erase(oldLines, shape.getStrokeWidth(), size, finger);
        if (!oldLines.equals(newLines)) {
            shape.setStrokes(newLines);
            return true;
        }

        return false;
    }

    public final long getCreationTime() {
        return creationTime;
    }

    public final long getLastCommitTime() {
        return lastCommitTime;
    }

    public final PointF getFirstPoint() {
        final List<List<PointF>> strokes = shape.getStrokes();
        // Null when there are no strokes or when the first stroke has no points.
        if (strokes.isEmpty()) return null;
        final List<PointF> firstStroke = strokes.get(0);
        if (firstStroke.isEmpty()) return null;
        return firstStroke.get(0);
    }

    @NonNull
    public final List<List<PointF>> getLines() {
        return shape.getStrokes();
    }

    @NonNull
    public final List<List<PointF>> getScaledLines(@NonNull Matrix matrix, float pageScale) {
        // Reverse of updateInkLines: each point is multiplied by pageScale and then mapped with
        // the inverse of matrix, so with an identity matrix and pageScale 2, (10, 5) becomes (20,
        // 10). New point objects are built, so the stored strokes are not modified.
        List<List<PointF>> oldStrokes = shape.getStrokes();
        List<List<PointF>> strokes = new ArrayList<>(oldStrokes.size());
        for (List<PointF> oldLine : oldStrokes) {
            List<PointF> line = new ArrayList<>();
            for (PointF p : oldLine) {
                line.add(new PointF(p.x * pageScale, p.y * pageScale));
            }
            MatrixUtils.mapPointsInverse(line, matrix);
            strokes.add(line);
        }
        return strokes;
    }

    public final int getColor() {
        return shape.getColor();
    }

    public final float getStrokeWidth() {
        return shape.getStrokeWidth();
    }

    public final float getOpacity() {
        return shape.getOpacity();
    }

    public final boolean isEmpty() {
        // The drawable always holds its current stroke, so emptiness means no stroke has a point.
        for (List<PointF> stroke : shape.getStrokes()) {
            if (!stroke.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setState(final int state) {
        super.setState(state);

        // Only DIRTY stamps the commit time; other states leave it as it is.
        if (state == RenderableShape.RenderState.DIRTY) {
            lastCommitTime = System.currentTimeMillis();
        }
    }

    @Override
    public final Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        // Ink annotations are not created through this handler, so null is returned here.
        return null;
    }

    @Override
    public final boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix, float pageScale) {
        // Never writes to the annotation and always reports no change.
        return false;
    }
}
