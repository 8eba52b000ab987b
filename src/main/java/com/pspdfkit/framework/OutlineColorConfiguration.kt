/*
 * Exposes an outline color defaults provider through the outline color configuration interface;
 * the default outline color is forwarded and the available outline colors pass through
 * Utilities.toBoxedList on each read.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOutlineColorProvider
import com.pspdfkit.framework.utilities.Utilities

internal class OutlineColorConfiguration(private val provider: AnnotationDefaultsOutlineColorProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationOutlineColorConfiguration {
    override val defaultOutlineColor: Int
        get() = provider.defaultOutlineColor
    override val availableOutlineColors: MutableList<Int>
        get() = Utilities.toBoxedList(provider.availableOutlineColors)
    /**
     * Unconditionally true; the provider is not consulted.
     */
    override fun customColorPickerEnabled(): Boolean = true
}
