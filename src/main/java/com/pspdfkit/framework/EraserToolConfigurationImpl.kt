/*
 * Eraser tool configuration that keeps its PropertyMap through BaseConfiguration.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.EraserToolConfiguration

class EraserToolConfigurationImpl(properties: PropertyMap) : BaseConfiguration(properties), EraserToolConfiguration
