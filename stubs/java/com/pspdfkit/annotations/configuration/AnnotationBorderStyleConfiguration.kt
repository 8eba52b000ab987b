// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.ui.inspector.views.BorderStylePreset

interface AnnotationBorderStyleConfiguration : AnnotationConfiguration {
    val defaultBorderStylePreset: BorderStylePreset
    val borderStylePresets: List<BorderStylePreset>
}
