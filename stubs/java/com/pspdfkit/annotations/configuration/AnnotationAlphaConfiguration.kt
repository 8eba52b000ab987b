// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationAlphaConfiguration : AnnotationConfiguration {
    val defaultAlpha: Float
    val minAlpha: Float
    val maxAlpha: Float
}
