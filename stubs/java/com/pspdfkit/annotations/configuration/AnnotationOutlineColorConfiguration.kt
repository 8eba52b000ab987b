// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationOutlineColorConfiguration : AnnotationConfiguration {
    val defaultOutlineColor: Int
    val availableOutlineColors: MutableList<Int>
    fun customColorPickerEnabled(): Boolean
}
