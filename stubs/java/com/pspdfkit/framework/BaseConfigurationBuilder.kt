// Stand-in for the PDF SDK's internal configuration builder base: collects values in a PropertyMap.
package com.pspdfkit.framework

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import java.util.EnumSet

@Suppress("UNCHECKED_CAST")
open class BaseConfigurationBuilder<T>(vararg supported: AnnotationProperty) {
    private val properties = PropertyMap()

    init {
        val set = EnumSet.noneOf(AnnotationProperty::class.java)
        set.addAll(supported)
        properties.put(PropertyKey.supportedProperties, set)
    }

    fun properties(): PropertyMap = properties

    fun setDefaultColor(color: Int): T { properties.put(PropertyKey.defaultColor, color); return this as T }
    fun setDefaultAlpha(alpha: Float): T { properties.put(PropertyKey.defaultAlpha, alpha); return this as T }
    fun setDefaultThickness(thickness: Float): T { properties.put(PropertyKey.defaultThickness, thickness); return this as T }
    fun setDefaultLineEnds(lineEnds: Pair<LineEndType, LineEndType>): T { properties.put(PropertyKey.defaultLineEnds, lineEnds); return this as T }
}
