// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.InkAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder

interface InkAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
    }
}
