// Stand-in for the PDF SDK's com.pspdfkit.annotations.LineEndType (not rebuilt; members the project's files call).
package com.pspdfkit.annotations;

public enum LineEndType {
    NONE, REVERSE_OPEN_ARROW, SQUARE, CIRCLE, DIAMOND, OPEN_ARROW, CLOSED_ARROW, BUTT, REVERSE_CLOSED_ARROW, SLASH;
}
