// Stand-in for the PDF SDK's com.pspdfkit.configuration.activity.PdfActivityConfiguration.
package com.pspdfkit.configuration.activity;

import com.pspdfkit.configuration.PdfConfiguration;

public class PdfActivityConfiguration {
    private final PdfConfiguration configuration;

    public PdfActivityConfiguration(PdfConfiguration configuration) { this.configuration = configuration; }
    public PdfConfiguration getConfiguration() { return configuration; }
    public boolean isOutlineEnabled() { return false; }
    public boolean isAnnotationListEnabled() { return false; }
    public boolean isBookmarkListEnabled() { return false; }
    public boolean isSearchEnabled() { return false; }
    public boolean isSettingsItemEnabled() { return false; }
    public boolean isThumbnailGridEnabled() { return false; }
}
