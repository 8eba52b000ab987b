// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationFillColorConfiguration : AnnotationConfiguration {
    val defaultFillColor: Int
    val availableFillColors: MutableList<Int>
    fun customColorPickerEnabled(): Boolean
}
