// Stand-in for the PDF SDK's internal configuration base: answers AnnotationConfiguration from a PropertyMap.
package com.pspdfkit.framework

import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import java.util.EnumSet

open class BaseConfiguration(protected val properties: PropertyMap) : AnnotationConfiguration {
    override val supportedProperties: EnumSet<AnnotationProperty>
        get() = properties.getOrDefault(PropertyKey.supportedProperties, EnumSet.noneOf(AnnotationProperty::class.java))
    override val forceDefaults: Boolean
        get() = properties.getOrDefault(PropertyKey.forceDefaults, false)
}
