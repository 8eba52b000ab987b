// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import android.content.Context
import com.pspdfkit.framework.PresetConfigurationBuilder

interface NoteAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder(context: Context) = PresetConfigurationBuilder()
    }
}
