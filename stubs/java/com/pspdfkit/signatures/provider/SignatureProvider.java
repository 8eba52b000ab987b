// Stand-in for the PDF SDK's com.pspdfkit.signatures.provider.SignatureProvider.
package com.pspdfkit.signatures.provider;

import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

public interface SignatureProvider {
    EncryptionAlgorithm getEncryptionAlgorithm();
    byte[] signData(byte[] data, HashAlgorithm hashAlgorithm);
}
