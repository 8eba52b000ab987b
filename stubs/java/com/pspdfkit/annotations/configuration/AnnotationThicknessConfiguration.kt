// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationThicknessConfiguration : AnnotationConfiguration {
    val defaultThickness: Float
    val minThickness: Float
    val maxThickness: Float
}
