/*
 * Declares the typed keys used by PropertyMap: each key's type parameter ties together the value
 * types at put and get at compile time, and the companion holds one instance per setting. Keys
 * compare by identity, since equals and hashCode are not overridden, so two keys of the same type
 * are still distinct entries.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * Typed key for values stored in a [PropertyMap].
 */
class PropertyKey<T> {
    /**
     * Each key is a single shared object; a newly created PropertyKey<Int>() would never match
     * defaultColor or any other existing key.
     */
    companion object {
        val stampsForPicker = PropertyKey<List<StampPickerItem>>()
        val repeatOverlayTextSetting = PropertyKey<Boolean>()
        val defaultOverlayText = PropertyKey<String>()
        val defaultIconName = PropertyKey<String>()
        val availableIconNames = PropertyKey<List<String>>()
        val defaultFontColor = PropertyKey<Int>()
        val defaultTextColor = PropertyKey<Int>()
        val supportedProperties = PropertyKey<EnumSet<AnnotationProperty>>()
        val forceDefaults = PropertyKey<Boolean>()
        val defaultColor = PropertyKey<Int>()
        val availableColors = PropertyKey<List<Int>>()
        val defaultFillColor = PropertyKey<Int>()
        val availableFillColors = PropertyKey<List<Int>>()
        val defaultOutlineColor = PropertyKey<Int>()
        val availableOutlineColors = PropertyKey<List<Int>>()
        val customColorPickerEnabled = PropertyKey<Boolean>()
        val defaultAlpha = PropertyKey<Float>()
        val minAlpha = PropertyKey<Float>()
        val maxAlpha = PropertyKey<Float>()
        val defaultTextSize = PropertyKey<Float>()
        val minTextSize = PropertyKey<Float>()
        val maxTextSize = PropertyKey<Float>()
        val defaultThickness = PropertyKey<Float>()
        val minThickness = PropertyKey<Float>()
        val maxThickness = PropertyKey<Float>()
        val previewEnabled = PropertyKey<Boolean>()
        val aggregationStrategy = PropertyKey<AnnotationAggregationStrategy>()
        val defaultBorderStylePreset = PropertyKey<BorderStylePreset>()
        val borderStylePresets = PropertyKey<List<BorderStylePreset>>()
        /**
         * Uses androidx.core.util.Pair, fully qualified because it is not imported here.
         */
        val defaultLineEnds = PropertyKey<androidx.core.util.Pair<LineEndType, LineEndType>>()
        val availableLineEndTypes = PropertyKey<List<LineEndType>>()
        val defaultFont = PropertyKey<Font>()
        val availableFonts = PropertyKey<List<Font>>()

        /**
         * Unchecked because of type erasure: the cast to T is not verified here, so a value stored
         * under a mismatched type surfaces as ClassCastException where the caller uses it.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun <T> unwrap(obj: Any): T {
            return obj as T
        }
    }
}
