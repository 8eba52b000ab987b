// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.BorderStylePreset: a border style with its effect and dash pattern.
package com.pspdfkit.ui.inspector.views;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

public class BorderStylePreset {
    public static final BorderStylePreset SOLID = new BorderStylePreset(BorderStyle.SOLID);
    public static final BorderStylePreset NONE = new BorderStylePreset(BorderStyle.NONE);
    public static final BorderStylePreset CLOUDY = new BorderStylePreset(BorderStyle.SOLID, BorderEffect.CLOUDY, 1f, null);

    private final BorderStyle borderStyle;
    private final BorderEffect borderEffect;
    private final float borderEffectIntensity;
    private final List<Integer> dashArray;

    public BorderStylePreset(BorderStyle borderStyle) { this(borderStyle, null); }
    public BorderStylePreset(BorderStyle borderStyle, List<Integer> dashArray) { this(borderStyle, BorderEffect.NO_EFFECT, 0f, dashArray); }

    public BorderStylePreset(BorderStyle borderStyle, BorderEffect borderEffect, float borderEffectIntensity, List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.borderEffect = borderEffect;
        this.borderEffectIntensity = borderEffectIntensity;
        this.dashArray = dashArray;
    }
    public BorderStyle getBorderStyle() { return borderStyle; }
    public BorderEffect getBorderEffect() { return borderEffect; }
    public float getBorderEffectIntensity() { return borderEffectIntensity; }
    public List<Integer> getDashArray() { return dashArray; }
}
