/*
 * Supplies fixed and palette-derived defaults for free text annotations, covering color, fill,
 * border style, line ends, font, preview, text size, thickness and alpha. Colors come from
 * AnnotationUtils, where only the FREETEXT tool color needs the stored context, and fonts come
 * from the font manager reached through Modules. Border style presets and line end types are built
 * lazily on first request into cached lists and handed out as read-only views, so repeated calls
 * share one backing list. The numeric ranges are constants: alpha 0 to 1, text size 10 to 60 and
 * thickness 1 to 40.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.Modules;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * This class provides default values and available sizes for free text annotations.
 */
@Deprecated
public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsAlphaProvider, AnnotationDefaultsBorderStyleProvider,
        AnnotationDefaultsColorProvider, AnnotationDefaultsFillColorProvider, AnnotationDefaultsFontProvider,
        AnnotationDefaultsLineEndTypeProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsTextSizeProvider,
        AnnotationDefaultsThicknessProvider {

    /** The context. */
    private final Context context;
    /** Cached version of the border style presets. */
    private List<BorderStylePreset> borderStylePresets;
    /** Cached version of the line end types. */
    private ArrayList<LineEndType> availableLineEndTypes;
    /** The default border style preset. */
    private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.NONE);
    /** The default line ends. By default, we have none to None line ends. */
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    /**
     * Within this class the context is used only to resolve the default border color.
     */
    public FreeTextAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    @ColorInt
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.FREETEXT);
    }

    @Override
    @NonNull
    @ColorInt
    public int[] getAvailableColors() {
        return Utilities.toIntArray(AnnotationUtils.colorPalette);
    }

    @Override
    public @NonNull EnumSet<AnnotationProperty> getSupportedProperties() {
        // A new set is built on every call, so a caller may modify the returned set without
        // affecting later results.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR, AnnotationProperty.TEXT_SIZE, AnnotationProperty.ANNOTATION_ALPHA,
                AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE, AnnotationProperty.LINE_ENDS, AnnotationProperty.FONT);
    }

    @Override
    @ColorInt
    public int getDefaultFillColor() {
        // Unlike the border color lookup, the fill color lookup takes no context.
        return AnnotationUtils.getToolFillColor(AnnotationTool.FREETEXT);
    }

    @Override
    @NonNull
    @ColorInt
    public int[] getAvailableFillColors() {
        // Fill colors come from colorPaletteWithNone, while border colors in getAvailableColors
        // come from colorPalette.
        return Utilities.toIntArray(AnnotationUtils.colorPaletteWithNone);
    }

    @Override
    @NonNull
    public BorderStylePreset getDefaultBorderStylePreset() {
        // This is the same instance that getBorderStylePresets places first in its list.
        return defaultBorderStylePreset;
    }

    @Override
    @NonNull
    public List<BorderStylePreset> getBorderStylePresets() {
        // Built once on the first call with six presets: the default, solid, and four dashed
        // presets with dash patterns 1-1, 1-3, 3-3 and 6-6; later calls reuse the cached list.
        if (borderStylePresets == null) {
            borderStylePresets = new ArrayList<>(5);
            borderStylePresets.add(defaultBorderStylePreset);
            borderStylePresets.add(new BorderStylePreset(BorderStyle.SOLID));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
        }
        // A new unmodifiable view is returned on each call, so callers cannot alter the cache, and
        // every view reflects the same backing list.
        return Collections.unmodifiableList(borderStylePresets);
    }

    @Override
    @NonNull
    public Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        // Both ends default to NONE, and the same Pair instance is returned on every call.
        return defaultLineEnds;
    }

    @Override
    @NonNull
    public List<LineEndType> getAvailableLineEndTypes() {
        // Filled once with ten line end types in this fixed order, starting with NONE so that the
        // default pair's type appears in the list.
        if (availableLineEndTypes == null) {
            availableLineEndTypes = new ArrayList<>(10);
            availableLineEndTypes.add(LineEndType.NONE);
            availableLineEndTypes.add(LineEndType.SQUARE);
            availableLineEndTypes.add(LineEndType.CIRCLE);
            availableLineEndTypes.add(LineEndType.DIAMOND);
            availableLineEndTypes.add(LineEndType.OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.BUTT);
            availableLineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.SLASH);
        }
        return Collections.unmodifiableList(availableLineEndTypes);
    }

    @Override
    public @NonNull Font getDefaultFont() {
        // Prefers the font named Roboto; if the font manager has none by that name, it falls back
        // to the first available font, which needs a non-empty font list because get(0) on an
        // empty list throws IndexOutOfBoundsException.
        final Font defaultFont = Modules.getFontManager().getFontByName("Roboto");
        if (defaultFont != null) {
            return defaultFont;
        } else {
            return Modules.getFontManager().getAvailableFonts().get(0);
        }
    }

    @Override
    public @NonNull List<Font> getAvailableFonts() {
        // Not cached: each call asks the font manager again.
        return Modules.getFontManager().getAvailableFonts();
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultAlpha() {
        // The default sits at the top of the 0 to 1 range, so new annotations start fully opaque.
        return 1.0f;
    }

    @Override
    public float getDefaultTextSize() {
        // 16 lies inside the text size range of 10 to 60 given by getMinTextSize and
        // getMaxTextSize.
        return 16.0f;
    }

    @Override
    public float getDefaultThickness() {
        // 10 lies inside the thickness range of 1 to 40 given by getMinThickness and
        // getMaxThickness.
        return 10.0f;
    }

    @Override
    public float getMaxAlpha() {
        return 1.0f;
    }

    @Override
    public float getMaxTextSize() {
        return 60.0f;
    }

    @Override
    public float getMaxThickness() {
        return 40.0f;
    }

    @Override
    public float getMinAlpha() {
        return 0.0f;
    }

    @Override
    public float getMinTextSize() {
        return 10.0f;
    }

    @Override
    public float getMinThickness() {
        return 1.0f;
    }
}
