// Stand-in for the PDF SDK's internal AnnotationInspectorBase: builds the rows of the annotation inspector from the annotation configurations.
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.TextInputInspectorView;
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView;

public class AnnotationInspectorBase {
    private final Context context;
    private final AnnotationPreferencesManager annotationPreferences;
    private final AnnotationConfigurationRegistry annotationConfiguration;

    public AnnotationInspectorBase(Context context, AnnotationPreferencesManager annotationPreferences, AnnotationConfigurationRegistry annotationConfiguration) {
        this.context = context;
        this.annotationPreferences = annotationPreferences;
        this.annotationConfiguration = annotationConfiguration;
    }

    public Context getContext() { return context; }
    public AnnotationPreferencesManager getAnnotationPreferences() { return annotationPreferences; }
    public AnnotationConfigurationRegistry getAnnotationConfiguration() { return annotationConfiguration; }

    protected PropertyInspectorView createFontPicker(AnnotationFontConfiguration configuration, Font font, FontPickerInspectorView.FontPickerListener listener) {
        return new FontPickerInspectorView(context, configuration.getAvailableFonts(), font, listener);
    }
    protected PropertyInspectorView createOverlayTextPicker(AnnotationOverlayTextConfiguration configuration, String text, TextInputInspectorView.TextInputListener listener) {
        return new TextInputInspectorView(context, text, listener);
    }
    protected PropertyInspectorView createRepeatOverlayTextPicker(AnnotationOverlayTextConfiguration configuration, boolean repeat, TogglePickerInspectorView.TogglePickerListener listener) {
        return new TogglePickerInspectorView(context, repeat, listener);
    }
    protected PropertyInspectorView createColorPicker(AnnotationColorConfiguration configuration, int color, boolean hasTextSize, ColorPickerInspectorView.ColorPickerListener listener) {
        return new ColorPickerInspectorView(context, configuration.getAvailableColors(), color, listener);
    }
    protected PropertyInspectorView createStandaloneColorPicker(AnnotationColorConfiguration configuration, int color, ColorPickerInspectorView.ColorPickerListener listener) {
        return new ColorPickerInspectorView(context, configuration.getAvailableColors(), color, listener);
    }
    protected PropertyInspectorView createOutlineColorPicker(AnnotationOutlineColorConfiguration configuration, int color, ColorPickerInspectorView.ColorPickerListener listener) {
        return new ColorPickerInspectorView(context, configuration.getAvailableOutlineColors(), color, listener);
    }
    protected PropertyInspectorView createFillColorPicker(AnnotationFillColorConfiguration configuration, int color, ColorPickerInspectorView.ColorPickerListener listener) {
        return new ColorPickerInspectorView(context, configuration.getAvailableFillColors(), color, listener);
    }
    protected PropertyInspectorView createLineEndsFillColorPicker(AnnotationFillColorConfiguration configuration, int color, ColorPickerInspectorView.ColorPickerListener listener) {
        return new ColorPickerInspectorView(context, configuration.getAvailableFillColors(), color, listener);
    }
    protected PropertyInspectorView createThicknessPicker(AnnotationThicknessConfiguration configuration, float thickness, SliderPickerInspectorView.SliderPickerListener listener) {
        return new SliderPickerInspectorView(context, (int) configuration.getMinThickness(), (int) configuration.getMaxThickness(), (int) thickness, listener);
    }
    protected PropertyInspectorView createTextSizePicker(AnnotationTextSizeConfiguration configuration, float textSize, SliderPickerInspectorView.SliderPickerListener listener) {
        return new SliderPickerInspectorView(context, (int) configuration.getMinTextSize(), (int) configuration.getMaxTextSize(), (int) textSize, listener);
    }
    protected PropertyInspectorView createAlphaPicker(AnnotationAlphaConfiguration configuration, float alpha, SliderPickerInspectorView.SliderPickerListener listener) {
        return new SliderPickerInspectorView(context, (int) (configuration.getMinAlpha() * 100), (int) (configuration.getMaxAlpha() * 100), (int) (alpha * 100), listener);
    }
    protected PropertyInspectorView createBorderStylePicker(AnnotationBorderStyleConfiguration configuration, BorderStylePreset preset, BorderStylePickerInspectorView.BorderStylePickerListener listener) {
        return new BorderStylePickerInspectorView(context, configuration.getBorderStylePresets(), preset, listener);
    }
    protected PropertyInspectorView createLineEndPicker(AnnotationLineEndsConfiguration configuration, LineEndType value, String title, boolean lineStart, LineEndTypePickerInspectorView.LineEndTypePickerListener listener) {
        return new LineEndTypePickerInspectorView(context, title, configuration.getAvailableLineEnds(), value, listener);
    }
}
