// Stand-in for the PDF SDK's native binding NativeHashAlgorithm.
package com.pspdfkit.framework.jni;

public enum NativeHashAlgorithm {
    MD5, SHA160, SHA224, SHA256, SHA384, SHA512
}
