/*
 * Wraps a text size defaults provider in the text size configuration interface; default, minimum
 * and maximum sizes are forwarded unchanged on each read, without any range check.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider

internal class TextSizeConfiguration(private val provider: AnnotationDefaultsTextSizeProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationTextSizeConfiguration {
    override val defaultTextSize: Float
        get() = provider.defaultTextSize
    override val minTextSize: Float
        get() = provider.minTextSize
    override val maxTextSize: Float
        get() = provider.maxTextSize
}
