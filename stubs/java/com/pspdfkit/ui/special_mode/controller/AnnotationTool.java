// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.AnnotationTool (not rebuilt; members the project's files call).
package com.pspdfkit.ui.special_mode.controller;
import com.pspdfkit.annotations.AnnotationType;
public enum AnnotationTool {
    SQUIGGLY, SQUARE, CIRCLE, ERASER, FREETEXT, FREETEXT_CALLOUT, HIGHLIGHT, INK, LINE, MAGIC_INK, NONE, NOTE, POLYGON, POLYLINE, REDACTION, SIGNATURE, SOUND, STAMP, STRIKEOUT, UNDERLINE;
    public AnnotationType toAnnotationType() { return null; }
    public static AnnotationTool fromAnnotationType(AnnotationType annotationType) { return null; }
}
