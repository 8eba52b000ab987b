// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration.
package com.pspdfkit.annotations.configuration

interface AnnotationPreviewConfiguration : AnnotationConfiguration {
    val isPreviewEnabled: Boolean
}
