/*
 * Extends the ink defaults with border styles and fill color for shape tools, keyed to the stored
 * tool. The preset list is built once, on first request, from a solid default plus four dash
 * patterns. It gains a cloudy preset only when the tool maps to a square, circle or polygon
 * annotation. Callers receive a read-only view of that list.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

@Deprecated
public class ShapeAnnotationDefaultsProvider extends InkAnnotationDefaultsProvider implements AnnotationDefaultsBorderStyleProvider, AnnotationDefaultsFillColorProvider {

    private final AnnotationTool tool;
    /**
     * Kept as a field so the same instance is both the default preset and the first entry of the
     * preset list.
     */
    private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.SOLID);
    /**
     * Stays null until getBorderStylePresets first runs; its content never changes afterwards,
     * because the tool is final.
     */
    private List<BorderStylePreset> borderStylePresets;

    public ShapeAnnotationDefaultsProvider(Context context, AnnotationTool tool) {
        super(context);
        this.tool = tool;
    }

    public ShapeAnnotationDefaultsProvider(Context context, AnnotationType type) {
        this(context, AnnotationTool.fromAnnotationType(type));
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE,
                AnnotationProperty.FILL_COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public BorderStylePreset getDefaultBorderStylePreset() {
        return defaultBorderStylePreset;
    }

    @Override
    public List<BorderStylePreset> getBorderStylePresets() {
        if (borderStylePresets == null) {
            // Capacity 5 covers the solid preset and the four dash patterns; the cloudy entry,
            // when added, grows the list to six.
            borderStylePresets = new ArrayList<>(5);
            borderStylePresets.add(defaultBorderStylePreset);
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
            // For example, a circle tool yields six presets ending with cloudy, while any other
            // annotation type stops at five.
            AnnotationType type = tool.toAnnotationType();
            if (type == AnnotationType.SQUARE || type == AnnotationType.CIRCLE || type == AnnotationType.POLYGON) {
                borderStylePresets.add(BorderStylePreset.CLOUDY);
            }
        }
        return Collections.unmodifiableList(borderStylePresets);
    }

    @Override
    public int getDefaultFillColor() {
        return AnnotationUtils.getToolFillColor(tool);
    }

    @Override
    public int[] getAvailableFillColors() {
        return Utilities.toIntArray(AnnotationUtils.colorPaletteWithNone);
    }
}
