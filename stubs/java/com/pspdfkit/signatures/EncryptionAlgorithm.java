// Stand-in for the PDF SDK's com.pspdfkit.signatures.EncryptionAlgorithm.
package com.pspdfkit.signatures;

public enum EncryptionAlgorithm {
    RSA, DSA, ECDSA
}
