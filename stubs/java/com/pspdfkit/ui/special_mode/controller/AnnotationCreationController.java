// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.AnnotationCreationController: the current settings of the annotation creation mode.
package com.pspdfkit.ui.special_mode.controller;

import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public interface AnnotationCreationController {
    PdfFragment getFragment();
    int getColor();
    void setColor(int color);
    int getFillColor();
    void setFillColor(int color);
    int getOutlineColor();
    void setOutlineColor(int color);
    float getThickness();
    void setThickness(float thickness);
    float getTextSize();
    void setTextSize(float textSize);
    float getAlpha();
    void setAlpha(float alpha);
    BorderStylePreset getBorderStylePreset();
    void setBorderStylePreset(BorderStylePreset preset);
    Pair<LineEndType, LineEndType> getLineEnds();
    void setLineEnds(LineEndType start, LineEndType end);
    Font getFont();
    void setFont(Font font);
    String getOverlayText();
    void setOverlayText(String text);
    boolean getRepeatOverlayText();
    void setRepeatOverlayText(boolean repeat);
}
