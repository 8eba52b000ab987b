// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.FileAnnotationConfiguration.
package com.pspdfkit.annotations.configuration

import com.pspdfkit.framework.FileAnnotationConfigurationBuilder

interface FileAnnotationConfiguration : AnnotationConfiguration {
    interface Builder {
        fun build(): FileAnnotationConfiguration
    }

    companion object {
        @JvmStatic fun builder(): Builder = FileAnnotationConfigurationBuilder()
    }
}
