// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.framework.PresetConfigurationBuilder

interface SoundAnnotationConfiguration : AnnotationConfiguration {
    companion object {
        @JvmStatic fun builder() = PresetConfigurationBuilder()
    }
}
