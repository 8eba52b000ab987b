// Stand-in for the PDF SDK's com.pspdfkit.PSPDFKit: the SDK entry point and its licence gate. No key can be checked in this build, so initialisation always refuses and everything that needs an initialised SDK stops here.
package com.pspdfkit;

import android.content.Context;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.utilities.LicenseGate;

public final class PSPDFKit {
    private static final ApplicationPolicy DEFAULT_POLICY = new ApplicationPolicy() {
        @Override public boolean hasPermissionForEvent(PolicyEvent event) { return true; }
    };

    private PSPDFKit() { }

    /** Refuses every key: the licence cannot be verified by this stand-in. */
    public static void initialize(Context context, String licenseKey) {
        throw new InvalidPSPDFKitLicenseException("The PSPDFKit license key could not be verified.");
    }

    public static boolean isInitialized() { return false; }

    /** Runs the SDK's own initialisation (the manifest's pspdfkit_license_key); throws if it leaves the SDK uninitialised. */
    public static void ensureInitialized(Context context) {
        LicenseGate.initializeFromManifest(context);
        if (!isInitialized()) {
            throw new InvalidPSPDFKitLicenseException("PSPDFKit is not initialized: no valid license key in AndroidManifest.xml (pspdfkit_license_key).");
        }
    }

    public static ApplicationPolicy getApplicationPolicy() { return DEFAULT_POLICY; }

    /** Nothing is cached without a renderer. */
    public static void clearCaches(Context context, boolean clearDiskCache) { }
}
