// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

interface MarkupAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
        @JvmStatic fun builder(context: Context, tool: AnnotationTool) = PresetConfigurationBuilder()
    }
}
