/*
 * Supplies defaults for redaction annotations, all keyed to the redaction tool. The main and
 * outline colors are the same configured tool color. The fill color comes from the tool's fill
 * setting, with a palette that also offers no color. Overlay text starts empty and is not
 * repeated, and preview is always enabled. The context is required because the color lookups read
 * from it.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.Preconditions;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

@Deprecated
public class RedactionAnnotationDefaultsProvider implements AnnotationDefaultsPreviewProvider, AnnotationDefaultsColorProvider,
        AnnotationDefaultsOverlayTextProvider, AnnotationDefaultsFillColorProvider, AnnotationDefaultsOutlineColorProvider,
        AnnotationDefaultsRepeatOverlayTextProvider {

    private final Context context;

    public RedactionAnnotationDefaultsProvider(Context context) {
        // Checks the context at construction, since both the main and outline color lookups pass
        // it on.
        Preconditions.requireNonNull(context, "context");
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.REDACTION);
    }

    @Override
    public int[] getAvailableColors() {
        return Utilities.toIntArray(AnnotationUtils.colorPalette);
    }

    @Override
    public int getDefaultFillColor() {
        // Unlike the main and outline colors, the fill color is read from the tool alone, without
        // the context.
        return AnnotationUtils.getToolFillColor(AnnotationTool.REDACTION);
    }

    @Override
    public int[] getAvailableFillColors() {
        return Utilities.toIntArray(AnnotationUtils.colorPaletteWithNone);
    }

    @Override
    public int getDefaultOutlineColor() {
        // Outline and main color share one source, so a changed redaction tool color moves both
        // together.
        return AnnotationUtils.getToolColor(context, AnnotationTool.REDACTION);
    }

    @Override
    public int[] getAvailableOutlineColors() {
        // Outline choices are the plain palette; only fill colors add the no-color option.
        return Utilities.toIntArray(AnnotationUtils.colorPalette);
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR, AnnotationProperty.OUTLINE_COLOR, AnnotationProperty.REPEAT_OVERLAY_TEXT, AnnotationProperty.OVERLAY_TEXT, AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public String getDefaultOverlayText() {
        return "";
    }

    @Override
    public boolean getDefaultRepeatOverlayTextSetting() {
        return false;
    }
}
