// Stand-in for the PDF SDK's com.pspdfkit.configuration.signatures.SignatureSavingStrategy.
package com.pspdfkit.configuration.signatures;

public enum SignatureSavingStrategy {
    SAVE_IF_SELECTED, ALWAYS_SAVE, NEVER_SAVE
}
