// Stand-in for the PDF SDK's internal ResizeGuides: snapping guides shown while resizing.
package com.pspdfkit.framework;

import com.pspdfkit.configuration.PdfConfiguration;

public class ResizeGuides {
    private final PdfConfiguration configuration;

    public ResizeGuides(PdfConfiguration configuration) { this.configuration = configuration; }
}
