/*
 * Polyline drawing tool that reuses the base drawing tool's behavior and only supplies its tool
 * type, annotation tool and shape handler.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public final class PolylineAnnotationTool extends BaseDrawingTool {
    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.POLYLINE_ANNOTATIONS;
    }

    public PolylineAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        super(toolHost, annotationToolVariant);
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @Override
    protected final PointsShapeHandler createProperties() {
        return new PolylineShapeHandler(this.properties.getColor(), this.properties.getFillColor(), this.properties.getThickness(), this.properties.getAlpha(), this.properties.getBorderStylePreset(), this.properties.getLineEnds());
    }
}
