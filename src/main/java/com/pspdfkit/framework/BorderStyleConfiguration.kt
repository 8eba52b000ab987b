/*
 * Wraps a border style defaults provider in the configuration interface; the default preset and
 * the preset list are fetched from the provider on each access, with no check that the default is
 * in the list.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider
import com.pspdfkit.ui.inspector.views.BorderStylePreset

internal class BorderStyleConfiguration(private val provider: AnnotationDefaultsBorderStyleProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationBorderStyleConfiguration {
    override val defaultBorderStylePreset: BorderStylePreset
        get() = provider.defaultBorderStylePreset

    override val borderStylePresets: List<BorderStylePreset>
        get() = provider.borderStylePresets
}
