/*
 * Supplies fixed defaults for markup annotation tools. The color comes from the stored tool's
 * configured color, and the palette is the stamp color list. Opacity spans the full 0 to 1 range
 * and starts fully opaque. Both constructors end up storing a tool; the type-based one converts
 * its type first.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

@Deprecated
public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsAlphaProvider, AnnotationDefaultsColorProvider {

    private final Context context;
    private final AnnotationTool tool;

    public MarkupAnnotationDefaultsProvider(Context context, AnnotationType type) {
        // The type is mapped to its tool, so getDefaultColor looks up color the same way whichever
        // constructor was used.
        this(context, AnnotationTool.fromAnnotationType(type));
    }

    public MarkupAnnotationDefaultsProvider(Context context, AnnotationTool tool) {
        this.context = context;
        this.tool = tool;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, tool);
    }

    @Override
    public int[] getAvailableColors() {
        return Utilities.toIntArray(AnnotationUtils.stampColors);
    }

    @Override
    public float getDefaultAlpha() {
        return 1f;
    }

    @Override
    public float getMinAlpha() {
        return 0f;
    }

    @Override
    public float getMaxAlpha() {
        return 1f;
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only color, note and opacity are declared, which matches the color and alpha interfaces
        // this class implements.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
