// Stand-in for the PDF SDK's native binding NativeExternalSignature: a signer the engine calls back when signing.
package com.pspdfkit.framework.jni;

public abstract class NativeExternalSignature {
    public abstract byte[] signData(byte[] data, NativeHashAlgorithm hashAlgorithm);
    public abstract NativeEncryptionAlgorithm encryptionAlgorithm();
}
