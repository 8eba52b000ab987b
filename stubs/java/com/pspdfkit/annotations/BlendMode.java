// Stand-in for the PDF SDK's com.pspdfkit.annotations.BlendMode (not rebuilt; members the project's files call).
package com.pspdfkit.annotations;

public enum BlendMode {
    NORMAL, MULTIPLY, SCREEN, OVERLAY, DARKEN, LIGHTEN;
}
