/*
 * Square shape tool. It builds a rectangle shape handler of the SQUARE kind from the current
 * stroke, fill, thickness, alpha and border style. It adds resize guides when the configuration
 * enables them.
 */
package com.pspdfkit.framework;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public final class SquareAnnotationTool extends BaseShapeTool {
    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.SQUARE_ANNOTATIONS;
    }

    public SquareAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        super(toolHost, annotationToolVariant);
        PdfConfiguration configuration = toolHost.getConfiguration();
        // Guides are added only when the selected-annotation resize guides option is on, and they
        // are built from the same configuration.
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            addGuides(new ResizeGuides(configuration));
        }
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUARE;
    }

    @Override
    protected final AnnotationShapeRenderable createProperties() {
        return new RectShapeHandler(this.properties.getColor(), this.properties.getFillColor(), this.properties.getThickness(), this.properties.getAlpha(), this.properties.getBorderStylePreset(), RectOrOvalShape.ShapeKind.SQUARE);
    }
}
