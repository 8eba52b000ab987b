/*
 * Base for the provider-backed configuration adapters, turning the provider's supported properties
 * and forceDefaults flag into the configuration interface.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider
import java.util.EnumSet

open class BaseAnnotationConfiguration(private val provider: AnnotationDefaultsProvider) : AnnotationConfiguration {
    override val supportedProperties: EnumSet<AnnotationProperty>
        get() = with(provider.supportedProperties) {
            val result = EnumSet.noneOf(AnnotationProperty::class.java)
            this.forEach { property -> result.add(AnnotationProperty.valueOf(property.name)) }
            return result
        }

    override val forceDefaults: Boolean
        get() = provider.forceDefaults()
}
