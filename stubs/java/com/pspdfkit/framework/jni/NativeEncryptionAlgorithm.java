// Stand-in for the PDF SDK's native binding NativeEncryptionAlgorithm.
package com.pspdfkit.framework.jni;

public enum NativeEncryptionAlgorithm {
    RSA, DSA, ECDSA
}
