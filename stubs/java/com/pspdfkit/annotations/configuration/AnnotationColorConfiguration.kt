// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationColorConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationColorConfiguration : AnnotationConfiguration {
    val defaultColor: Int
    val availableColors: MutableList<Int>
    fun customColorPickerEnabled(): Boolean
}
