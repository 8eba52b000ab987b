// Stand-in for the PDF SDK's native binding NativeImageScaleMode.
package com.pspdfkit.framework.jni;

public enum NativeImageScaleMode {
    SCALE_TO_FILL
}
