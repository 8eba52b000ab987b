// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationTextSizeConfiguration : AnnotationConfiguration {
    val defaultTextSize: Float
    val minTextSize: Float
    val maxTextSize: Float
}
