// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationProperty.
package com.pspdfkit.annotations.configuration

enum class AnnotationProperty {
    ANNOTATION_NOTE, ANNOTATION_ALPHA, BORDER_STYLE, COLOR, FILL_COLOR, FONT, LINE_ENDS, LINE_ENDS_FILL_COLOR,
    NOTE_ICON, OUTLINE_COLOR, OVERLAY_TEXT, REPEAT_OVERLAY_TEXT, TEXT_SIZE, THICKNESS
}
