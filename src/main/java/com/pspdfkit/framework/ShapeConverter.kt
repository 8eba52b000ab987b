@file:JvmName("ShapeConverter")

package com.pspdfkit.framework

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

/**
 * Converts an ink annotation into a shape annotation of the given template.
 *
 * @return The created shape annotation, or null if the ink annotation can't be converted.
 */
fun convertInkToShape(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplate): ShapeAnnotation? {
    when (shapeTemplateIdentifier) {
        ShapeTemplate.RECTANGLE, ShapeTemplate.CIRCLE -> {

            val lines = annotation.lines
            // When converting to circle or square, if there is anything except one line with at least two points, don't convert it (the created shape would be corrupted)
            if (lines.size != 1 || lines.firstOrNull()?.size ?: 0 < 2) {
                return null
            }

            val boundingBox = annotation.boundingBox
            when (shapeTemplateIdentifier) {
                ShapeTemplate.CIRCLE -> return CircleAnnotation(annotation.pageIndex, boundingBox)
                ShapeTemplate.RECTANGLE -> return SquareAnnotation(annotation.pageIndex, boundingBox)
                else -> return null
            }
        }
        ShapeTemplate.LINE, ShapeTemplate.LINE_ARROW_START, ShapeTemplate.LINE_ARROW_END -> {

            val lines = annotation.lines
            if (lines.isEmpty()) {
                return null
            }

            var start: PointF
            var end: PointF
            var shapeAnnotation: ShapeAnnotation
            // Arrow ends are only applied with two or more strokes. A single stroke with an arrow
            // template becomes a plain line.
            val endArrow = lines.size >= 2 && shapeTemplateIdentifier == ShapeTemplate.LINE_ARROW_END
            val startArrow = lines.size >= 2 && shapeTemplateIdentifier == ShapeTemplate.LINE_ARROW_START

            if (lines.first().isEmpty() || lines.last().isEmpty()) {
                // Unexpected ink annotation with a line without any points.
                return null
            } else if (endArrow || startArrow) {

                // For an end arrow the first stroke is used, for a start arrow the last. The other
                // strokes are ignored and the arrow is drawn as an OPEN_ARROW line end.
                val line = if (endArrow) lines.first() else lines.last()
                if (line.size < 2) {
                    return null
                }

                start = line.first()
                end = line.last()
            } else if (lines.size == 1) {
                start = lines.first().first()
                // With one stroke, first and last are the same list, so the line runs from its
                // first to last point. A one-point stroke gives a zero-length line.
                end = lines.last().last()
            } else {
                // When converting to a single line, if there are more than 1 line, don't convert. Only one line is supported.
                return null
            }

            shapeAnnotation = LineAnnotation(annotation.pageIndex, start, end)

            // setLineEnds takes the start end first, then the end.
            if (endArrow) {
                (shapeAnnotation as LineAnnotation).setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
            } else if (startArrow) {
                (shapeAnnotation as LineAnnotation).setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
            }

            return shapeAnnotation
        }
        else -> return null
    }
}
