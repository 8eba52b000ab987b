/*
 * Exposes a fill color defaults provider through the fill color configuration interface; the
 * default fill color is forwarded and the available fill colors go through Utilities.toBoxedList
 * on each read.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider
import com.pspdfkit.framework.utilities.Utilities

internal class FillColorConfiguration(private val provider: AnnotationDefaultsFillColorProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationFillColorConfiguration {
    override val defaultFillColor: Int
        get() = provider.defaultFillColor
    override val availableFillColors: MutableList<Int>
        get() = Utilities.toBoxedList(provider.availableFillColors)
    /**
     * Unconditionally true; not taken from the provider.
     */
    override fun customColorPickerEnabled(): Boolean = true
}
