// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

interface ShapeAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
        @JvmStatic fun builder(context: Context, tool: AnnotationTool) = PresetConfigurationBuilder()
    }
}
