// Stand-in for the PDF SDK's internal BaseShapeTool: a tool that draws a shape annotation with the current settings. Drawing on the page needs the renderer.
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShapeTool extends BasePageTool {
    /** The current tool settings (colour, fill, thickness, alpha, border style, line ends). */
    protected final ToolHost properties;
    private final List<ResizeGuides> guides = new ArrayList<>();

    public BaseShapeTool(ToolHost controller, AnnotationToolVariant variant) {
        super(controller, variant);
        this.properties = controller;
    }

    protected void addGuides(ResizeGuides resizeGuides) { guides.add(resizeGuides); }

    protected abstract AnnotationShapeRenderable createProperties();
}
