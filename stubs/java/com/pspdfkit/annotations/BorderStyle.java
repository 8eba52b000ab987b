// Stand-in for the PDF SDK's com.pspdfkit.annotations.BorderStyle (not rebuilt; members the project's files call).
package com.pspdfkit.annotations;

public enum BorderStyle {
    DASHED, NONE, SOLID;
}
