// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration.
package com.pspdfkit.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType

interface AnnotationLineEndsConfiguration : AnnotationConfiguration {
    val defaultLineEnds: Pair<LineEndType, LineEndType>
    val availableLineEnds: List<LineEndType>
}
