package com.pspdfkit.framework;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

final class SplineBuilder {

    /**
     * Appends a cubic Bézier spline through the supplied points to the path.
     *
     * @param pathBuilder Path the spline is added to
     * @param controlPoints List of knot points, at least two
     */
    static void addSplineToPath(Path pathBuilder, List<PointF> controlPoints) {
        // Callers must filter out shorter lists; InkDrawable skips them before calling.
        if (controlPoints.size() < 2) {
            throw new IllegalArgumentException("Error building spline for ink annotation. At "
                    + "least two knot points required.");
        }

        final int count = controlPoints.size() - 1;

        pathBuilder.moveTo(controlPoints.get(0).x, controlPoints.get(0).y);

        // With two knots, the control points sit at one third and two thirds of the segment,
        // giving a straight line. For x from 0 to 3 they are 1 and 2.
        if (count == 1) {
            float cpX1 = (2 * controlPoints.get(0).x + controlPoints.get(1).x) / 3.0f;
            float cpY1 = (2 * controlPoints.get(0).y + controlPoints.get(1).y) / 3.0f;
            float cpX2 = 2 * cpX1 - controlPoints.get(0).x;
            float cpY2 = 2 * cpY1 - controlPoints.get(0).y;
            pathBuilder.cubicTo(cpX1, cpY1, cpX2, cpY2, controlPoints.get(1).x, controlPoints.get(1).y);

            return;
        }

        // first control points
        // rhs vector
        double[] rhs = new double[count];
        final double[] xs2 = new double[count];

        // Set right hand side X values
        for (int i = 1; i < count - 1; ++i) {
            rhs[i] = 4 * controlPoints.get(i).x + 2 * controlPoints.get(i + 1).x;
        }

        // Boundary rows differ from the interior 1, 4, 1 rows. The last row is halved so its
        // diagonal is 3.5, matching computeControlPoints.
        rhs[0] = controlPoints.get(0).x + 2 * controlPoints.get(1).x;
        rhs[count - 1] = (8 * controlPoints.get(count - 1).x + controlPoints.get(count).x) / 2.0;

        final double[] xs = computeControlPoints(rhs, xs2);

        // Set right hand side Y values
        for (int i = 1; i < count - 1; ++i) {
            rhs[i] = 4 * controlPoints.get(i).y + 2 * controlPoints.get(i + 1).y;
        }

        rhs[0] = controlPoints.get(0).y + 2 * controlPoints.get(1).y;
        rhs[count - 1] = (8 * controlPoints.get(count - 1).y + controlPoints.get(count).y) / 2.0;

        final double[] ys = computeControlPoints(rhs, xs2);

        for (int i = 0; i < count; ++i) {
            // First control point
            float cpX1 = (float) xs[i];
            float cpY1 = (float) ys[i];

            // Second control point
            float cpX2, cpY2;

            if (i < count - 1) {
                // Mirrors the next segment's first control point through the shared knot, which
                // keeps the tangent continuous.
                cpX2 = (float) (2 * controlPoints.get(i + 1).x - xs[i + 1]);
                cpY2 = (float) (2 * controlPoints.get(i + 1).y - ys[i + 1]);
            } else {
                // For the last segment, halfway between the end knot and its first control point.
                cpX2 = (float) (controlPoints.get(count).x + xs[count - 1]) / 2.0f;
                cpY2 = (float) (controlPoints.get(count).y + ys[count - 1]) / 2.0f;
            }

            pathBuilder.cubicTo(cpX1, cpY1, cpX2, cpY2, controlPoints.get(i + 1).x, controlPoints.get(i + 1).y);
        }
    }

    /** Solves the tridiagonal system for the first control points, using xs2 as scratch space. */
    private static double[] computeControlPoints(double[] rhs, double[] xs2) {
        // Thomas algorithm for diagonals 2, 4 … 4, 3.5 with ones on both sides. n must be at least
        // 1, and xs2[0] is never used.
        int n = rhs.length;
        double[] x = new double[n];

        double tmp;
        double b = 2.0;

        x[0] = rhs[0] / b;

        for (int i = 1; i < n; ++i) {
            tmp = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp;
            x[i] = (rhs[i] - x[i - 1]) / b;
            xs2[i] = tmp; // Decomposition.
        }

        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= xs2[n - i] * x[n - i]; // Backsubstitution.
        }

        return x;
    }
}
