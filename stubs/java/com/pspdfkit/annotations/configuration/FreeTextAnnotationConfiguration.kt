// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder

interface FreeTextAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
    }
}
