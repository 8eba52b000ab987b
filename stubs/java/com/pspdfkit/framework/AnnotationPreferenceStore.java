// Stand-in for the PDF SDK's internal AnnotationPreferenceStore: the user's last annotation tool settings, per tool and variant, kept in memory.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.HashMap;
import java.util.Map;

public class AnnotationPreferenceStore implements AnnotationPreferencesManager {
    private final Map<String, Object> values = new HashMap<>();
    private String annotationCreator;

    private static String key(AnnotationTool tool, AnnotationToolVariant variant, String property) { return tool + "/" + variant + "/" + property; }

    private void put(AnnotationTool tool, AnnotationToolVariant variant, String property, Object value) { values.put(key(tool, variant, property), value); }

    @Override public String getAnnotationCreator() { return annotationCreator; }

    @Override public int getColor(AnnotationTool tool, AnnotationToolVariant variant) {
        Object color = values.get(key(tool, variant, "color"));
        return color == null ? 0 : (Integer) color;
    }

    @Override public void setColor(AnnotationTool tool, AnnotationToolVariant variant, int color) { put(tool, variant, "color", color); }
    @Override public void setFillColor(AnnotationTool tool, AnnotationToolVariant variant, int color) { put(tool, variant, "fillColor", color); }
    @Override public void setOutlineColor(AnnotationTool tool, AnnotationToolVariant variant, int color) { put(tool, variant, "outlineColor", color); }
    @Override public void setAlpha(AnnotationTool tool, AnnotationToolVariant variant, float alpha) { put(tool, variant, "alpha", alpha); }
    @Override public void setThickness(AnnotationTool tool, AnnotationToolVariant variant, float thickness) { put(tool, variant, "thickness", thickness); }
    @Override public void setTextSize(AnnotationTool tool, AnnotationToolVariant variant, float textSize) { put(tool, variant, "textSize", textSize); }
    @Override public void setBorderStylePreset(AnnotationTool tool, AnnotationToolVariant variant, BorderStylePreset preset) { put(tool, variant, "borderStyle", preset); }
    @Override public void setLineEnds(AnnotationTool tool, AnnotationToolVariant variant, LineEndType start, LineEndType end) { put(tool, variant, "lineEnds", new LineEndType[]{start, end}); }
    @Override public void setFont(AnnotationTool tool, AnnotationToolVariant variant, Font font) { put(tool, variant, "font", font); }
    @Override public void setOverlayText(AnnotationTool tool, AnnotationToolVariant variant, String overlayText) { put(tool, variant, "overlayText", overlayText); }
    @Override public void setRepeatOverlayText(AnnotationTool tool, AnnotationToolVariant variant, boolean repeat) { put(tool, variant, "repeatOverlayText", repeat); }
    @Override public String getNoteAnnotationIcon(AnnotationTool tool, AnnotationToolVariant variant) { return (String) values.get(key(tool, variant, "noteIcon")); }
    @Override public void setNoteAnnotationIcon(AnnotationTool tool, AnnotationToolVariant variant, String iconName) { put(tool, variant, "noteIcon", iconName); }
}
