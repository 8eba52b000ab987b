// Stand-in for the PDF SDK's com.pspdfkit.annotations.AnnotationType (not rebuilt; members the project's files call).
package com.pspdfkit.annotations;

public enum AnnotationType {
    INK, STAMP, CARET, CIRCLE, FILE, FREETEXT, HIGHLIGHT, LINE, LINK, NOTE, POLYGON, POLYLINE, REDACT, RICHMEDIA, SCREEN, SOUND, SQUARE, SQUIGGLY, STRIKEOUT, UNDERLINE, WIDGET;
}
