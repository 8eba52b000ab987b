// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationOverlayTextConfiguration : AnnotationConfiguration {
    val defaultOverlayText: String
    val defaultRepeatOverlayTextSetting: Boolean
}
