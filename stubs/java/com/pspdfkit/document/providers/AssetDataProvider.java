// Stand-in for the PDF SDK's com.pspdfkit.document.providers.AssetDataProvider: a document in the app's assets.
package com.pspdfkit.document.providers;

public class AssetDataProvider implements DataProvider {
    private final String assetPath;

    public AssetDataProvider(String assetPath) { this.assetPath = assetPath; }
    @Override public long getSize() { return -1; }
    @Override public String getUid() { return assetPath; }
    @Override public String getTitle() { return assetPath; }
}
