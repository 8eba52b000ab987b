/*
 * Adapts a font defaults provider to the font configuration interface, forwarding the default font
 * and the available font list from the provider on every access.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFontProvider
import com.pspdfkit.ui.fonts.Font

internal class FontConfiguration(private val provider: AnnotationDefaultsFontProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationFontConfiguration {
    override val defaultFont: Font
        get() = provider.defaultFont
    override val availableFonts: List<Font>
        get() = provider.availableFonts
}
