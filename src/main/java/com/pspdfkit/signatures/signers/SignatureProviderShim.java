/*
 * Bridges a Java signature provider to the native signing callback. The constructor reads and
 * converts the provider's encryption algorithm once. signData converts each native hash algorithm
 * to its Java counterpart and then delegates to the provider. Any failure during signing is logged
 * and returned to native code as an empty byte array rather than thrown.
 */
package com.pspdfkit.signatures.signers;

import com.pspdfkit.framework.RenderConfigFactory;
import com.pspdfkit.framework.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.framework.jni.NativeExternalSignature;
import com.pspdfkit.framework.jni.NativeHashAlgorithm;
import com.pspdfkit.framework.utilities.Preconditions;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.provider.SignatureProvider;
import com.pspdfkit.utils.PdfLog;

/** Adapts a {@link SignatureProvider} to the native external signature interface. */
class SignatureProviderShim extends NativeExternalSignature {

    private final SignatureProvider signatureProvider;

    /**
     * Converted once at construction and returned unchanged by encryptionAlgorithm, so later
     * changes in the provider's answer are not seen.
     */
    private final NativeEncryptionAlgorithm nativeEncryptionAlgorithm;

    SignatureProviderShim(SignatureProvider signatureProvider) {
        Preconditions.checkNotNull(signatureProvider, "signatureProvider");

        this.signatureProvider = signatureProvider;

        EncryptionAlgorithm encryptionAlgorithm = signatureProvider.getEncryptionAlgorithm();
        Preconditions.checkNotNullWithMessage(
            encryptionAlgorithm, "Signature provider returned null when asked for encryption algorithm.");
        this.nativeEncryptionAlgorithm = RenderConfigFactory.toNativeEncryptionAlgorithm(encryptionAlgorithm);
    }

    @Override
    public byte[] signData(byte[] data, NativeHashAlgorithm nativeHashAlgorithm) {
        HashAlgorithm hashAlgorithm = RenderConfigFactory.toHashAlgorithm(nativeHashAlgorithm);
        // A native hash algorithm with no Java counterpart yields an empty signature without
        // calling the provider.
        if (hashAlgorithm == null) {
            PdfLog.e("PSPDFKit.Signatures", new IllegalStateException(
                "No matching HashAlgorithm found for " + "NativeHashAlgorithm " + nativeHashAlgorithm.name()), null);
            return new byte[0];
        }

        try {
            byte[] signatureBytes = signatureProvider.signData(data, hashAlgorithm);
            // A null result is turned into an exception so the catch below logs it and returns the
            // same empty array as other failures.
            if (signatureBytes == null) {
                throw new NullPointerException("SignatureProvider returned a null signature.");
            }

            return signatureBytes;
        } catch (Exception e) {
            PdfLog.e("PSPDFKit.Signatures", e, "SignatureProvider threw exception while signing data.");
            return new byte[0];
        }
    }

    @Override
    public NativeEncryptionAlgorithm encryptionAlgorithm() {
        return nativeEncryptionAlgorithm;
    }
}
