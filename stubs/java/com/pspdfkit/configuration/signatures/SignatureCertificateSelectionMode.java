// Stand-in for the PDF SDK's com.pspdfkit.configuration.signatures.SignatureCertificateSelectionMode.
package com.pspdfkit.configuration.signatures;

public enum SignatureCertificateSelectionMode {
    IF_AVAILABLE, ALWAYS, NEVER
}
