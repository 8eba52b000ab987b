// Stand-in for the PDF SDK's builders behind the typed annotation configurations' builder() calls.
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationConfiguration

class PresetConfigurationBuilder : BaseConfigurationBuilder<PresetConfigurationBuilder>() {
    fun build(): AnnotationConfiguration = BaseConfiguration(properties())
}
