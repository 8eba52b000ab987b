/*
 * Adapts a color defaults provider to the color configuration interface, forwarding the default
 * color and passing the available colors through Utilities.toBoxedList on each read.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider
import com.pspdfkit.framework.utilities.Utilities

internal class ColorConfiguration(private val provider: AnnotationDefaultsColorProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationColorConfiguration {
    override val defaultColor: Int
        get() = provider.defaultColor
    override val availableColors: MutableList<Int>
        get() = Utilities.toBoxedList(provider.availableColors)
    /**
     * Enabled unconditionally; the provider is not consulted.
     */
    override fun customColorPickerEnabled(): Boolean = true
}
