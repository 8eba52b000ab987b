// Stand-in for the PDF SDK's native binding NativeAnnotationType.
package com.pspdfkit.framework.jni;

public enum NativeAnnotationType {
    NONE
}
