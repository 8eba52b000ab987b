/*
 * Wraps a thickness defaults provider in the thickness configuration interface; default, minimum
 * and maximum thickness are forwarded unchanged on each read, without any range check.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider

internal class ThicknessConfiguration(private val provider: AnnotationDefaultsThicknessProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationThicknessConfiguration {
    override val defaultThickness: Float
        get() = provider.defaultThickness
    override val minThickness: Float
        get() = provider.minThickness
    override val maxThickness: Float
        get() = provider.maxThickness
}
