// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationFontConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.ui.fonts.Font

interface AnnotationFontConfiguration : AnnotationConfiguration {
    val defaultFont: Font
    val availableFonts: List<Font>
}
