/*
 * Squiggly text-markup tool that turns the list passed in by the base markup tool into a squiggly
 * annotation on the current page.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public final class SquigglyAnnotationTool extends BaseTextMarkupTool {
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUIGGLY;
    }

    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.SQUIGGLY_ANNOTATIONS;
    }

    public SquigglyAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        super(toolHost, annotationToolVariant);
    }

    @Override
    protected final BaseRectsAnnotation createAnnotation(List list) {
        if (!list.isEmpty()) {
            return new SquigglyAnnotation(this.pageIndex, new ArrayList(list));
        }
        return null;
    }
}
