// Stand-in for the PDF SDK's internal AssetUtils.
package com.pspdfkit.framework.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class AssetUtils {
    private AssetUtils() { }

    public static String getAssetDirectory(String name) { return name; }

    /** The SDK's bundled assets (its JavaScript API) are not shipped, so nothing is extracted. */
    public static File extractAssets(Context context, String assetDirectory, String targetName) throws IOException {
        throw new IOException("No bundled SDK assets: " + assetDirectory);
    }
}
