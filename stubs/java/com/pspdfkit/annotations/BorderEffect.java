// Stand-in for the PDF SDK's com.pspdfkit.annotations.BorderEffect (not rebuilt; members the project's files call).
package com.pspdfkit.annotations;

public enum BorderEffect {
    CLOUDY, NO_EFFECT;
}
