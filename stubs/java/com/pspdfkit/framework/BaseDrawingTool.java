// Stand-in for the PDF SDK's internal BaseDrawingTool: a shape tool that draws point by point (polygons, polylines).
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class BaseDrawingTool extends BaseShapeTool {
    public BaseDrawingTool(ToolHost controller, AnnotationToolVariant variant) { super(controller, variant); }

    @Override protected abstract PointsShapeHandler createProperties();
}
