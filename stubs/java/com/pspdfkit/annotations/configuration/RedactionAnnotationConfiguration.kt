// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder

interface RedactionAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
    }
}
