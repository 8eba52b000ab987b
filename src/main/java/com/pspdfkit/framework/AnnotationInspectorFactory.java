/*
 * Builds the ordered list of property inspector views shown while a user creates an annotation
 * with a given tool and variant, and connects each view's change callback back to the creation
 * state. createInspectorViews reads each current value from the creation controller. It then asks
 * the annotation configuration whether the property is supported for that tool and variant, and
 * appends a picker only when it is. Each apply method writes the picked value twice: first into
 * the annotation preferences for that tool and variant, then into the creation controller.
 * supportsAnyProperty uses the same tool exclusions and support checks, so callers can learn
 * beforehand whether the list would hold any property picker.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.TextInputInspectorView;
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Context, annotation preferences and annotation configuration are all taken from the controller's
 * fragment and held by the superclass; the only state added here is the controller itself.
 */
public final class AnnotationInspectorFactory extends AnnotationInspectorBase {

    /**
     * Supplies the starting value for every picker and receives every change. It is also handed
     * directly to the preview views.
     */
    private final AnnotationCreationController creationController;

    public AnnotationInspectorFactory(@NonNull AnnotationCreationController creationController) {
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // factory must be built while the controller's fragment is attached.
        super(creationController.getFragment().requireContext(), creationController.getFragment().getAnnotationPreferences(),
                creationController.getFragment().getAnnotationConfiguration());
        this.creationController = creationController;
    }

    /**
     * Gets whether this tool has any supported properties.
     *
     * @param tool The tool type to check.
     * @param variant The tool variant to check.
     * @return whether this tool has any supported properties.
     */
    public boolean supportsAnyProperty(AnnotationTool tool, AnnotationToolVariant variant) {
        // Signature and note tools return false before the configuration is consulted, which
        // matches createInspectorViews returning an empty list for them.
        if (!isInspectableTool(tool)) {
            return false;
        }

        // Walks every AnnotationProperty and returns on the first one that passes both checks.
        // Properties rejected by AnnotationUtils.isNotNoteProperty are skipped, so a tool whose
        // only supported properties fail that test still reports false.
        for (AnnotationProperty property : AnnotationProperty.values()) {
            if (AnnotationUtils.isNotNoteProperty(property)
                    && getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, property)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These two tools are the only exclusions. Adding a tool here removes its inspector views and
     * makes supportsAnyProperty return false for it.
     */
    private static boolean isInspectableTool(final AnnotationTool tool) {
        // Tools we don't want to inspect:
        return tool != AnnotationTool.SIGNATURE
                && tool != AnnotationTool.NOTE;
    }

    /**
     * Returns the views in display order: preview, font, overlay text, repeat overlay text, color,
     * outline color, fill color, thickness, text size, border style, line ends, and finally alpha.
     * Excluded tools get Collections.emptyList(), which is immutable. All other tools get a fresh
     * ArrayList that the caller may change.
     */
    @NonNull
    public List<PropertyInspectorView> createInspectorViews(
            @NonNull final AnnotationTool tool,
            @NonNull final AnnotationToolVariant variant) {

        if (!isInspectableTool(tool)) {
            return Collections.emptyList();
        }

        final List<PropertyInspectorView> subInspectors = new ArrayList<>();
        // The preview configuration may be null when none is registered for this tool and variant;
        // in that case no preview view is added.
        final AnnotationPreviewConfiguration previewConfiguration = getAnnotationConfiguration().get(tool,
                variant, AnnotationPreviewConfiguration.class);
        // Only the shape preview branch below uses this annotation type.
        final AnnotationType annotationType = tool.toAnnotationType();

        // Inspector preview.
        if (previewConfiguration != null && previewConfiguration.isPreviewEnabled()) {
            // Only the tools listed in these branches get a preview. Any other tool with preview
            // enabled in its configuration adds nothing here.
            if (tool == AnnotationTool.FREETEXT) {
                subInspectors.add(new FreeTextAnnotationPreviewInspectorView(getContext(), creationController));
            } else if (tool == AnnotationTool.INK || tool == AnnotationTool.MAGIC_INK) {
                subInspectors.add(new InkAnnotationPreviewInspectorView(getContext(), creationController));
            } else if (tool == AnnotationTool.LINE
                    || tool == AnnotationTool.SQUARE || tool == AnnotationTool.CIRCLE
                    || tool == AnnotationTool.POLYGON || tool == AnnotationTool.POLYLINE) {
                subInspectors.add(new ShapeAnnotationPreviewInspectorView(getContext(), annotationType, creationController));
            } else if (tool == AnnotationTool.REDACTION) {
                subInspectors.add(new RedactionAnnotationPreviewInspectorView(getContext(), creationController));
            }
        }

        // Font.
        final Font font = creationController.getFont();
        // Every property section follows the same pattern. The current value is read from the
        // controller, and the support check decides between a picker and null. The callback lambda
        // captures tool and variant, so each change is written back to the same preference slot
        // the picker was built for.
        PropertyInspectorView fontInspector = getAnnotationConfiguration().isAnnotationPropertySupported(tool,
                variant, AnnotationProperty.FONT)
                        ? createFontPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationFontConfiguration.class),
                                font,
                                font1 -> applyFont(tool, variant, font1)) : null;

        // Each picker reference is null when its property is unsupported, so these null checks
        // keep unsupported properties out of the list.
        if (fontInspector != null) {
            subInspectors.add(fontInspector);
        }
        // Overlay text.
        final String overlayText = creationController.getOverlayText();
        PropertyInspectorView overlayTextInspector = getAnnotationConfiguration().isAnnotationPropertySupported(tool,
                variant, AnnotationProperty.OVERLAY_TEXT)
                        ? createOverlayTextPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationOverlayTextConfiguration.class),
                                overlayText,
                                (inspector, value) -> applyOverlayText(tool, variant, inspector, value))
                        : null;
        if (overlayTextInspector != null) {
            subInspectors.add(overlayTextInspector);
        }
        // Overlay text repeating.
        final boolean repeatOverlayText = creationController.getRepeatOverlayText();
        PropertyInspectorView repeatOverlayTextInspector = getAnnotationConfiguration().isAnnotationPropertySupported(tool,
                variant, AnnotationProperty.REPEAT_OVERLAY_TEXT)
                        ? createRepeatOverlayTextPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationOverlayTextConfiguration.class),
                                repeatOverlayText,
                                (inspector, value) -> applyRepeatOverlayText(tool, variant, inspector, value))
                        : null;
        if (repeatOverlayTextInspector != null) {
            subInspectors.add(repeatOverlayTextInspector);
        }
        // Color.
        final int color = creationController.getColor();
        // The support flag for TEXT_SIZE is passed into createColorPicker as well, so the color
        // picker built here also depends on whether this tool has a text size property.
        PropertyInspectorView colorInspector = getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant,
                AnnotationProperty.COLOR)
                        ? createColorPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationColorConfiguration.class),
                                color,
                                getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant,
                                        AnnotationProperty.TEXT_SIZE),
                                (inspector, value) -> onColorChanged(tool, variant, inspector,
                                        value))
                        : null;
        // colorInspector is kept as a local variable because the standalone-picker swap below
        // compares list entries against it by identity.
        if (colorInspector != null) {
            subInspectors.add(colorInspector);
        }
        // Outline color.
        final int outlineColor = creationController.getOutlineColor();
        PropertyInspectorView outlineColorInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.OUTLINE_COLOR)
                        ? createOutlineColorPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationOutlineColorConfiguration.class),
                                outlineColor,
                                (inspector, value) -> applyOutlineColor(tool, variant, inspector,
                                        value))
                        : null;
        if (outlineColorInspector != null) {
            subInspectors.add(outlineColorInspector);
        }
        // Fill color.
        final int fillColor = creationController.getFillColor();
        PropertyInspectorView fillColorInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.FILL_COLOR)
                        ? createFillColorPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationFillColorConfiguration.class),
                                fillColor,
                                (inspector, value) -> applyFillColor(tool, variant, inspector,
                                        value))
                        : null;
        if (fillColorInspector != null) {
            subInspectors.add(fillColorInspector);
        }
        // Thickness.
        final float thickness = creationController.getThickness();
        // The thickness and text size sliders pass an int to their callbacks, while the controller
        // supplies a float as the starting value.
        PropertyInspectorView thicknessInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.THICKNESS)
                        ? createThicknessPicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationThicknessConfiguration.class),
                                thickness,
                                (inspector, value) -> applyThickness(tool, variant, inspector, value))
                        : null;
        if (thicknessInspector != null) {
            subInspectors.add(thicknessInspector);
        }
        // Text size.
        final float textSize = creationController.getTextSize();
        PropertyInspectorView textSizeInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.TEXT_SIZE)
                        ? createTextSizePicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationTextSizeConfiguration.class),
                                textSize,
                                (inspector, value) -> applyTextSize(tool, variant, inspector, value))
                        : null;
        if (textSizeInspector != null) {
            subInspectors.add(textSizeInspector);
        }
        // Border style preset.
        final BorderStylePreset borderStylePreset = creationController.getBorderStylePreset();
        PropertyInspectorView borderStyleInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.BORDER_STYLE)
                        ? createBorderStylePicker(getAnnotationConfiguration().get(tool,
                                variant,
                                AnnotationBorderStyleConfiguration.class),
                                borderStylePreset,
                                (inspector, value) -> applyBorderStylePreset(tool, variant, inspector, value))
                        : null;
        if (borderStyleInspector != null) {
            subInspectors.add(borderStyleInspector);
        }
        // Line ends - callout.
        if (tool == AnnotationTool.FREETEXT_CALLOUT) {
            // createLineEndsInspector returns null when LINE_ENDS is unsupported, which is why the
            // result is checked before it is added.
            PropertyInspectorView calloutLineStart = createLineEndsInspector(tool, variant, creationController.getLineEnds().first,
                    DateFormatUtils.getString(getContext(), R.string.pspdf__picker_line_end), false,
                    (inspector, value) -> applyCalloutLineStart(tool, variant, inspector, value));
            if (calloutLineStart != null) {
                subInspectors.add(calloutLineStart);
            }
        }
        // Line ends - line or polyline.
        if (tool == AnnotationTool.LINE || tool == AnnotationTool.POLYLINE) {
            // The pair is read once here only to seed both pickers. Their callbacks read the pair
            // from the controller again at change time, so picking one end keeps whatever the
            // other end currently holds.
            final Pair<LineEndType, LineEndType> lineEnds = creationController.getLineEnds();
            final PropertyInspectorView lineStart = createLineEndsInspector(tool, variant, lineEnds.first,
                    DateFormatUtils.getString(getContext(), R.string.pspdf__picker_line_start), true,
                    (inspector, value) -> applyLineStart(tool, variant, inspector, value));
            if (lineStart != null) {
                subInspectors.add(lineStart);
            }
            final PropertyInspectorView lineEnd = createLineEndsInspector(tool, variant, lineEnds.second,
                    DateFormatUtils.getString(getContext(), R.string.pspdf__picker_line_end), false,
                    (inspector, value) -> applyLineEnd(tool, variant, inspector, value));
            if (lineEnd != null) {
                subInspectors.add(lineEnd);
            }
            // This picker starts from the same fill color the general fill color picker uses. Its
            // callback writes through setFillColor to the same preference slot and the same
            // controller value.
            final int lineEndsFillColor = creationController.getFillColor();
            PropertyInspectorView lineEndsFillColorInspector = getAnnotationConfiguration()
                    .isAnnotationPropertySupported(tool, variant, AnnotationProperty.LINE_ENDS_FILL_COLOR)
                            ? createLineEndsFillColorPicker(getAnnotationConfiguration()
                                    .get(tool,
                                            variant,
                                            AnnotationFillColorConfiguration.class),
                                    lineEndsFillColor,
                                    (inspector, value) -> applyLineEndsFillColor(tool, variant, inspector, value))
                            : null;
            if (lineEndsFillColorInspector != null) {
                subInspectors.add(lineEndsFillColorInspector);
            }
        }
        // If the color picker is the only sub-inspector, replace it with a standalone color picker.
        if (subInspectors.size() == 1 && subInspectors.get(0) == colorInspector) {
            final int standalonePickerColor = creationController.getColor();
            // Reaching this line means colorInspector was non-null, so COLOR was reported as
            // supported for this tool and variant just above.
            PropertyInspectorView userColorPicker = getAnnotationConfiguration()
                    .isAnnotationPropertySupported(tool, variant, AnnotationProperty.COLOR)
                            ? createStandaloneColorPicker(getAnnotationConfiguration()
                                    .get(tool,
                                            variant,
                                            AnnotationColorConfiguration.class),
                                    standalonePickerColor,
                                    (inspector, value) -> applyColorFromPicker(tool, variant, inspector, value))
                            : null;
            // The regular picker is removed only when a standalone picker was created; if
            // createStandaloneColorPicker returns null, the original color picker stays in place.
            if (userColorPicker != null) {
                subInspectors.remove(colorInspector);
                subInspectors.add(userColorPicker);
            }
        }
        // Annotation alpha.
        final float alpha = creationController.getAlpha();
        // The alpha slider is added after the swap check on purpose, so an alpha slider never
        // stops a lone color picker from being replaced.
        PropertyInspectorView alphaInspector = getAnnotationConfiguration()
                .isAnnotationPropertySupported(tool, variant, AnnotationProperty.ANNOTATION_ALPHA)
                        ? createAlphaPicker(getAnnotationConfiguration()
                                .get(tool,
                                        variant,
                                        AnnotationAlphaConfiguration.class),
                                alpha,
                                (inspector, value) -> applyAlpha(tool, variant, inspector, value))
                        : null;
        if (alphaInspector != null) {
            subInspectors.add(alphaInspector);
        }
        return subInspectors;
    }

    /**
     * Each apply method updates the preferences before the controller, so later inspectors for
     * this tool and variant start from the stored value, and the controller applies the change to
     * the annotation being created.
     */
    private void applyFont(AnnotationTool tool, AnnotationToolVariant variant, Font font1) {
        getAnnotationPreferences().setFont(tool, variant, font1);
        creationController.setFont(font1);
    }

    private void applyOverlayText(AnnotationTool tool, AnnotationToolVariant variant,
            TextInputInspectorView inspector, String value) {
        getAnnotationPreferences().setOverlayText(tool, variant, value);
        creationController.setOverlayText(value);
    }

    private void applyRepeatOverlayText(AnnotationTool tool, AnnotationToolVariant variant,
            TogglePickerInspectorView inspector, boolean value) {
        getAnnotationPreferences().setRepeatOverlayText(tool, variant, value);
        creationController.setRepeatOverlayText(value);
    }

    /**
     * The inspector argument is unused. Both the regular and the standalone color pickers end in
     * applyColor, so they store color the same way.
     */
    private void onColorChanged(AnnotationTool tool, AnnotationToolVariant variant,
            PropertyInspectorView inspector, int value) {
        applyColor(tool, variant, value);
    }

    private void applyOutlineColor(AnnotationTool tool, AnnotationToolVariant variant,
            PropertyInspectorView inspector, int value) {
        getAnnotationPreferences().setOutlineColor(tool, variant, value);
        creationController.setOutlineColor(value);
    }

    private void applyFillColor(AnnotationTool tool, AnnotationToolVariant variant,
            PropertyInspectorView inspector, int value) {
        getAnnotationPreferences().setFillColor(tool, variant, value);
        creationController.setFillColor(value);
    }

    private void applyThickness(AnnotationTool tool, AnnotationToolVariant variant,
            SliderPickerInspectorView inspector, int value) {
        getAnnotationPreferences().setThickness(tool, variant, value);
        creationController.setThickness(value);
    }

    private void applyTextSize(AnnotationTool tool, AnnotationToolVariant variant,
            SliderPickerInspectorView inspector, int value) {
        getAnnotationPreferences().setTextSize(tool, variant, value);
        creationController.setTextSize(value);
    }

    private void applyBorderStylePreset(AnnotationTool tool, AnnotationToolVariant variant,
            BorderStylePickerInspectorView inspector, BorderStylePreset value) {
        getAnnotationPreferences().setBorderStylePreset(tool, variant, value);
        creationController.setBorderStylePreset(value);
    }

    /**
     * Replaces the first element of the line-end pair and keeps the second. It reads the pair from
     * the controller at change time rather than using a value captured when the view was built.
     */
    private void applyCalloutLineStart(AnnotationTool tool, AnnotationToolVariant variant,
            LineEndTypePickerInspectorView inspector, LineEndType value) {
        final Pair<LineEndType, LineEndType> lineEnds = creationController.getLineEnds();
        getAnnotationPreferences().setLineEnds(tool, variant, value, lineEnds.second);
        creationController.setLineEnds(value, lineEnds.second);
    }

    /**
     * Same update as the callout case: the new value becomes the first element and the
     * controller's current second element is kept.
     */
    private void applyLineStart(AnnotationTool tool, AnnotationToolVariant variant,
            LineEndTypePickerInspectorView inspector, LineEndType value) {
        final Pair<LineEndType, LineEndType> lineEnds = creationController.getLineEnds();
        getAnnotationPreferences().setLineEnds(tool, variant, value, lineEnds.second);
        creationController.setLineEnds(value, lineEnds.second);
    }

    /**
     * Replaces only the second element of the pair. For example, with a pair of (A, B), picking C
     * stores (A, C) in both preferences and controller.
     */
    private void applyLineEnd(AnnotationTool tool, AnnotationToolVariant variant,
            LineEndTypePickerInspectorView inspector, LineEndType value) {
        final Pair<LineEndType, LineEndType> lineEnds = creationController.getLineEnds();
        getAnnotationPreferences().setLineEnds(tool, variant, lineEnds.first, value);
        creationController.setLineEnds(lineEnds.first, value);
    }

    /**
     * Writes to the same fill color setting as applyFillColor, so changing the line ends fill
     * color also changes the value the fill color picker starts from next time.
     */
    private void applyLineEndsFillColor(AnnotationTool tool, AnnotationToolVariant variant,
            PropertyInspectorView inspector, int value) {
        getAnnotationPreferences().setFillColor(tool, variant, value);
        creationController.setFillColor(value);
    }

    private void applyColorFromPicker(AnnotationTool tool, AnnotationToolVariant variant,
            PropertyInspectorView inspector, int value) {
        applyColor(tool, variant, value);
    }

    /**
     * The slider value is divided by a float literal so the division is not integer division. For
     * example, 75 becomes 0.75f, whereas 75 / 100 in int arithmetic would give 0.
     */
    private void applyAlpha(AnnotationTool tool, AnnotationToolVariant variant,
            SliderPickerInspectorView inspector, int value) {
        // The slider reports alpha as a percentage.
        final float floatAlpha = value / 100.0f;
        getAnnotationPreferences().setAlpha(tool, variant, floatAlpha);
        creationController.setAlpha(floatAlpha);
    }

    /**
     * Shared by onColorChanged and applyColorFromPicker, so both color paths end with the same
     * preference entry and controller color.
     */
    private void applyColor(AnnotationTool tool, AnnotationToolVariant variant, int value) {
        getAnnotationPreferences().setColor(tool, variant, value);
        creationController.setColor(value);
    }

    /**
     * Returns null when the tool and variant do not support LINE_ENDS. Otherwise it builds the
     * picker from the AnnotationLineEndsConfiguration, with the given starting value, title, start
     * flag and callback. All line-end pickers therefore share one support check.
     */
    @Nullable
    private PropertyInspectorView createLineEndsInspector(AnnotationTool tool,
            AnnotationToolVariant variant, LineEndType value, final String title, final boolean lineStart,
            LineEndTypePickerInspectorView.LineEndTypePickerListener callback) {

        // This property is optional, it could not be supported.
        if (!getAnnotationConfiguration().isAnnotationPropertySupported(tool, variant, AnnotationProperty.LINE_ENDS)) {
            return null;
        }

        return createLineEndPicker(getAnnotationConfiguration().get(tool,
                variant,
                AnnotationLineEndsConfiguration.class),
                value,
                title,
                lineStart,
                callback);
    }
}
