// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.EraserToolConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.framework.EraserToolConfigurationBuilder

interface EraserToolConfiguration : AnnotationConfiguration {
    interface Builder {
        fun build(): EraserToolConfiguration
    }

    companion object {
        @JvmStatic fun builder(): Builder = EraserToolConfigurationBuilder()
    }
}
