// Stand-in for the PDF SDK's internal AnnotationConfigUtils: reads rendering settings from a PdfConfiguration.
package com.pspdfkit.framework.utilities;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.AnnotationSelectionStyle;
import com.pspdfkit.framework.InternalPdfDocument;

import java.util.EnumSet;

public final class AnnotationConfigUtils {
    private AnnotationConfigUtils() { }

    public static EnumSet<AnnotationType> getExcludedTypes(PdfConfiguration configuration) {
        EnumSet<AnnotationType> types = EnumSet.noneOf(AnnotationType.class);
        types.addAll(configuration.getExcludedAnnotationTypes());
        return types;
    }

    public static PageRenderConfiguration createPageRenderConfiguration(PdfConfiguration configuration, InternalPdfDocument document) {
        return getPageRenderConfiguration(configuration, document);
    }

    public static PageRenderConfiguration getPageRenderConfiguration(PdfConfiguration configuration, InternalPdfDocument document) {
        return new PageRenderConfiguration.Builder()
                .invertColors(configuration.isInvertColors())
                .toGrayscale(configuration.isToGrayscale())
                .build();
    }

    public static AnnotationSelectionStyle getSelectionStyle() { return null; }
}
