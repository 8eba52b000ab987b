/*
 * Builds an EraserToolConfiguration by wrapping the base builder's properties() map in
 * EraserToolConfigurationImpl.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.EraserToolConfiguration

class EraserToolConfigurationBuilder : BaseConfigurationBuilder<EraserToolConfiguration.Builder>(), EraserToolConfiguration.Builder {
    override fun build(): EraserToolConfiguration = EraserToolConfigurationImpl(properties())
}
