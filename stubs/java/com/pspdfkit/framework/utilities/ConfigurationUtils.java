// Stand-in for the PDF SDK's internal ConfigurationUtils.
package com.pspdfkit.framework.utilities;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.InternalPdfDocument;

public final class ConfigurationUtils {
    private ConfigurationUtils() { }

    public static PageRenderConfiguration getPageRenderConfiguration(PdfConfiguration configuration, InternalPdfDocument document) {
        return AnnotationConfigUtils.getPageRenderConfiguration(configuration, document);
    }
}
