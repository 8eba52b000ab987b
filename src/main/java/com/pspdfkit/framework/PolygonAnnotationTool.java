/*
 * Polygon drawing tool that reuses the base drawing tool's behavior and only supplies its tool
 * type, annotation tool and shape handler.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public final class PolygonAnnotationTool extends BaseDrawingTool {
    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.POLYGON_ANNOTATIONS;
    }

    public PolygonAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        super(toolHost, annotationToolVariant);
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @Override
    protected final PointsShapeHandler createProperties() {
        return new PolygonShapeHandler(this.properties.getColor(), this.properties.getFillColor(), this.properties.getThickness(), this.properties.getAlpha(), this.properties.getBorderStylePreset());
    }
}
