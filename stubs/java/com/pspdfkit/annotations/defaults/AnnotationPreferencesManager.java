// Stand-in for the PDF SDK's com.pspdfkit.annotations.defaults.AnnotationPreferencesManager.
package com.pspdfkit.annotations.defaults;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public interface AnnotationPreferencesManager {
    String getAnnotationCreator();
    int getColor(AnnotationTool tool, AnnotationToolVariant variant);
    void setColor(AnnotationTool tool, AnnotationToolVariant variant, int color);
    void setFillColor(AnnotationTool tool, AnnotationToolVariant variant, int color);
    void setOutlineColor(AnnotationTool tool, AnnotationToolVariant variant, int color);
    void setAlpha(AnnotationTool tool, AnnotationToolVariant variant, float alpha);
    void setThickness(AnnotationTool tool, AnnotationToolVariant variant, float thickness);
    void setTextSize(AnnotationTool tool, AnnotationToolVariant variant, float textSize);
    void setBorderStylePreset(AnnotationTool tool, AnnotationToolVariant variant, BorderStylePreset preset);
    void setLineEnds(AnnotationTool tool, AnnotationToolVariant variant, LineEndType start, LineEndType end);
    void setFont(AnnotationTool tool, AnnotationToolVariant variant, Font font);
    void setOverlayText(AnnotationTool tool, AnnotationToolVariant variant, String overlayText);
    void setRepeatOverlayText(AnnotationTool tool, AnnotationToolVariant variant, boolean repeat);
    String getNoteAnnotationIcon(AnnotationTool tool, AnnotationToolVariant variant);
    void setNoteAnnotationIcon(AnnotationTool tool, AnnotationToolVariant variant, String iconName);
}
