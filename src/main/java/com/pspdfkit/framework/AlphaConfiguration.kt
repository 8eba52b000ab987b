/*
 * Adapts an alpha defaults provider to the alpha configuration interface; default, minimum and
 * maximum alpha are forwarded unchanged on each read, with no range check here.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsAlphaProvider

internal class AlphaConfiguration(private val provider: AnnotationDefaultsAlphaProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationAlphaConfiguration {
    override val defaultAlpha: Float
        get() = provider.defaultAlpha
    override val minAlpha: Float
        get() = provider.minAlpha
    override val maxAlpha: Float
        get() = provider.maxAlpha
}
