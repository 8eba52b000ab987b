/*
 * Reads a license key from the app manifest's metadata and initializes the library with it.
 * initializeLicense maps the Maybe from extractLicenseFromManifest into the initialize call, so an
 * empty Maybe completes without initializing.
 */
package com.pspdfkit.framework.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.PSPDFKit
import com.pspdfkit.utils.PdfLog
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.concurrent.Callable

internal object LicenseUtils {

    @JvmStatic
    fun initializeLicense(context: Context): Completable {
        return extractLicenseFromManifest(context)
            .map { licenseKey -> PSPDFKit.initialize(context, licenseKey) }
            .ignoreElement()
    }

    @JvmStatic
    fun extractLicenseFromManifest(context: Context): Maybe<String> {
        // Deferred, so the package manager lookup runs at each subscription rather than when this
        // method is called.
        return Maybe.defer(Callable {
            // Obtain license from AndroidManifest.xml.
            var license: String? = null
            try {
                license = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    ?.metaData
                    ?.getString("pspdfkit_license_key")
            } catch (e: PackageManager.NameNotFoundException) {
                // A failed lookup is only logged; license stays null and an empty Maybe results.
                PdfLog.e(TAG, e, "Error trying to extract PSPDFKit license from AndroidManifest.xml")
            }

            // A blank key counts as missing, so initialize is never called with one.
            if (license == null || license.isBlank()) {
                return@Callable Maybe.empty<String>()
            }
            return@Callable Maybe.just<String>(license)
        })
    }

    private const val TAG = "PSPDFKit.LicenseUtils"
}
