/*
 * Adapts a preview defaults provider to the preview configuration interface, reading whether
 * preview is enabled from the provider on every access.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsPreviewProvider

internal class PreviewConfiguration(private val provider: AnnotationDefaultsPreviewProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationPreviewConfiguration {
    override val isPreviewEnabled: Boolean
        get() = provider.isPreviewEnabled
}
