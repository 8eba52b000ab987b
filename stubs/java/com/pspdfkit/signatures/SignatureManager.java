// Stand-in for the PDF SDK's com.pspdfkit.signatures.SignatureManager: the registry of signers; none are registered.
package com.pspdfkit.signatures;

import com.pspdfkit.signatures.signers.Signer;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SignatureManager {
    private static final Map<String, Signer> SIGNERS = new LinkedHashMap<>();

    private SignatureManager() { }

    public static Map<String, Signer> getSigners() { return new LinkedHashMap<>(SIGNERS); }
}
