// Stand-in for the PDF SDK's internal BaseTextMarkupTool: a tool that marks up selected text; the text comes from the renderer.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

public abstract class BaseTextMarkupTool extends BasePageTool {
    public BaseTextMarkupTool(ToolHost controller, AnnotationToolVariant variant) { super(controller, variant); }

    protected abstract BaseRectsAnnotation createAnnotation(List rects);
}
