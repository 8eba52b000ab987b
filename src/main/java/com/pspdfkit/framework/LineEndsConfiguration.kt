/*
 * Adapts a line end defaults provider to the line ends configuration interface, reading from the
 * provider on every access.
 */
package com.pspdfkit.framework

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider

internal class LineEndsConfiguration(private val provider: AnnotationDefaultsLineEndTypeProvider) :
    BaseAnnotationConfiguration(provider),
    AnnotationLineEndsConfiguration {
    /**
     * Returned as the provider's androidx Pair, unchanged.
     */
    override val defaultLineEnds: Pair<LineEndType, LineEndType>
        get() = provider.defaultLineEnds
    /**
     * Maps the provider's availableLineEndTypes onto the interface's availableLineEnds name.
     */
    override val availableLineEnds: List<LineEndType>
        get() = provider.availableLineEndTypes
}
