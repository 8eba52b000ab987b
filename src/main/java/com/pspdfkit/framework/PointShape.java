/*
 * Keeps an ordered, mutable list of points for a shape. updateFromPoint appends each point, or in
 * replace mode overwrites the last point once two exist, so the end point can follow input. finish
 * leaves replace mode, marks the shape finished and sets its state to DIRTY. Only shapes with at
 * least two points are drawn.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A shape drawable which consists of a list of points.
 */
public abstract class PointShape extends BorderedDrawable {

    protected final List<PointF> points = new ArrayList<>();

    // set to true, when the last added point needs to be replaced, until finish is called.
    private boolean replaceLastPoint = false;

    // set to true once finish has been called
    private boolean finished = false;

    PointShape(final int color, final int borderColor, final float width, final float opacity, BorderStylePreset preset) {
        super(color, borderColor, width, opacity, preset);
    }

    @Override
    public void updateFromPoint(final PointF point, Matrix docMatrix, float zoomScale) {
        // With points [A, B] in replace mode, a new point C copies its coordinates into B; with
        // only [A] it is appended, giving [A, C].
        if (replaceLastPoint && points.size() >= 2) {
            final int lastPoint = points.size() - 1;
            points.get(lastPoint).set(point);
        } else {
            points.add(point);
        }
    }

    @Override
    protected final boolean isDrawable() {
        // Fewer than two points skips all drawing in BaseDrawable.
        return points.size() >= 2 && super.isDrawable();
    }

    public final void removeLastPoint() {
        if (!points.isEmpty()) {
            points.remove(points.size() - 1);
        }
    }

    public final void setPoints(final PointF... points) {
        setPoints(Arrays.asList(points));
    }

    /**
     * Returns the live list, so a caller's changes alter the shape.
     */
    public final List<PointF> getPoints() {
        return points;
    }

    public final void setPoints(List<PointF> points) {
        // The list's contents are copied in; the PointF objects themselves are shared.
        this.points.clear();
        this.points.addAll(points);
    }

    public final void finish() {
        this.replaceLastPoint = false;
        finished = true;
        setState(RenderState.DIRTY);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setReplaceLastPoint(final boolean replaceLastPoint) {
        this.replaceLastPoint = replaceLastPoint;
    }

}
