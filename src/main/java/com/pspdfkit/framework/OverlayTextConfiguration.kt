/*
 * Derives overlay text settings from a generic defaults provider, which may implement the overlay
 * text interface, the repeat overlay text interface, both, or neither.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOverlayTextProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider
import com.pspdfkit.annotations.defaults.AnnotationDefaultsRepeatOverlayTextProvider

internal class OverlayTextConfiguration(private val provider: AnnotationDefaultsProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationOverlayTextConfiguration {
    /**
     * Falls back to an empty string when the provider lacks the overlay text interface.
     */
    override val defaultOverlayText: String
        get() = (provider as? AnnotationDefaultsOverlayTextProvider)?.defaultOverlayText ?: ""
    /**
     * False when the provider lacks the repeat interface.
     */
    override val defaultRepeatOverlayTextSetting: Boolean
        get() = (provider as? AnnotationDefaultsRepeatOverlayTextProvider)?.defaultRepeatOverlayTextSetting
            ?: false
}
