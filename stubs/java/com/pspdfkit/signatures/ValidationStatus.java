// Stand-in for the PDF SDK's com.pspdfkit.signatures.ValidationStatus.
package com.pspdfkit.signatures;

public enum ValidationStatus {
    VALID, WARNING, ERROR
}
