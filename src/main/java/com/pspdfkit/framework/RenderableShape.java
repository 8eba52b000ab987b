package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A shape that ShapeRenderer draws into a shared bitmap. Its RenderState is tracked across
 * renders.
 */
public interface RenderableShape {

    /**
     * Plain int constants. HIDDEN shapes are skipped. DIRTY ones become RENDERED after a completed
     * render. A cancelled render sets every shape that is not HIDDEN back to DIRTY.
     */
    public static final class RenderState {
        public static final int DIRTY = 2;
        public static final int HIDDEN = 1;
        public static final int RENDERED = 3;
        private static final int[] VALUES = {1, 2, 3};

        protected RenderState() {
        }
    }

    void drawClipped(Canvas canvas, Paint fillPaint, Paint strokePaint, Matrix matrix, float scale);

    void drawWithMatrix(Canvas canvas, Paint fillPaint, Paint strokePaint, Matrix matrix, float scale);

    int getState();

    /**
     * Takes one of the RenderState constants.
     */
    void setState(int state);

    void updateFromPoint(PointF point, Matrix matrix, float scale);
}
