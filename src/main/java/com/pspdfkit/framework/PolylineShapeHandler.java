/*
 * A polyline handler with line ends whose behaviour all comes from AbstractPolylineShapeHandler;
 * the constructors only choose a LineEndsShape, either empty or built from the given colours,
 * width, opacity, border preset and ends.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public final class PolylineShapeHandler extends AbstractPolylineShapeHandler<LineEndsShape> {

    public PolylineShapeHandler() {
        super(new LineEndsShape());
    }

    public PolylineShapeHandler(@ColorInt int color, @ColorInt int fillColor, float width, float alpha,
                                BorderStylePreset borderStylePreset, Pair<LineEndType, LineEndType> lineEnds) {
        super(new LineEndsShape(color, fillColor, width, alpha, borderStylePreset, lineEnds));
    }
}
