/*
 * Describes the render of part of a page for ImageRenderer.renderPageRegion. It adds four integers
 * to the shared request settings: the page origin's position in the target bitmap, and the page's
 * full width and height at the rendering scale. Its builder takes them from chained setters or
 * from a PageRenderConfiguration in applyConfiguration. build() copies them, with the inherited
 * values, into the private constructor. The inherited width and height size the bitmap the region
 * is drawn into.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for a PDF page region rendering. Use the corresponding
 * {@link com.pspdfkit.framework.PageRegionRenderRequest.PageRegionRenderRequestBuilder} implementation
 * to instantiate a request.
 */
public final class PageRegionRenderRequest extends PageRenderRequest {

    /**
     * Builder for page region rendering requests.
     */
    public static final class PageRegionRenderRequestBuilder extends PageRenderRequestBuilder<PageRegionRenderRequest,  PageRegionRenderRequestBuilder> {

        /**
         * Default to 0 when neither a setter nor applyConfiguration sets them. A zero full-page
         * width makes the drawable scale factor in renderPageRegionTask 0.
         */
        int regionX;
        int regionY;
        int regionFullPageWidth;
        int regionFullPageHeight;

        @Override
        public PageRegionRenderRequestBuilder applyConfiguration(PageRenderConfiguration configuration) {
            // Base settings are copied first. The four region values then overwrite any values
            // that setters put there before this call.
            final PageRegionRenderRequestBuilder builder = super.applyConfiguration(configuration);
            builder.regionFullPageWidth = configuration.regionFullPageWidth;
            builder.regionFullPageHeight = configuration.regionFullPageHeight;
            builder.regionX = configuration.regionX;
            builder.regionY = configuration.regionY;
            return builder;
        }

        public PageRegionRenderRequestBuilder(InternalPdfDocument document, int priority) {
            super(document, priority);
        }

        /**
         * regionX and regionY may be negative because they give the page origin's offset in the
         * bitmap. A region that starts 100 px into the page has regionX -100.
         */
        public final PageRegionRenderRequestBuilder setRegionX(int x) {
            regionX = x;
            return self();
        }

        public final PageRegionRenderRequestBuilder setRegionY(int y) {
            regionY = y;
            return self();
        }

        /**
         * This is the full page width at the rendering scale, not the region's width. It sets the
         * right edge of the drawable bounds and the scale factor.
         */
        public final PageRegionRenderRequestBuilder setRegionFullPageWidth(int width) {
            regionFullPageWidth = width;
            return self();
        }

        public final PageRegionRenderRequestBuilder setRegionFullPageHeight(int height) {
            regionFullPageHeight = height;
            return self();
        }

        /**
         * Values are read at call time. The region ints are copied, while the annotation type and
         * drawable lists are passed as the builder's own objects.
         */
        public final PageRegionRenderRequest build() {
            return new PageRegionRenderRequest(
                    document,
                    pageIndex,
                    priority,
                    reuseBitmap,
                    width,
                    height,
                    backgroundColor,
                    highlightAlpha,
                    paperColor,
                    formHighlightColor,
                    invertColors,
                    toGrayscale,
                    excludedFormIds,
                    annotationTypes,
                    drawables,
                    redactionPreviewEnabled,
                    regionX,
                    regionY,
                    regionFullPageWidth,
                    regionFullPageHeight
            );
        }

        @Override
        protected final PageRegionRenderRequestBuilder self() {
            return this;
        }
    }

    /**
     * ImageRenderer scales drawables by regionFullPageWidth rather than the bitmap width, and
     * places them with the page's origin at (regionX, regionY) in the bitmap.
     */
    public final int regionX;
    public final int regionY;
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;

    /**
     * Private, so instances come only from build().
     */
    private PageRegionRenderRequest(InternalPdfDocument document, int pageIndex, int priority, Bitmap bitmap, int width, int height, int backgroundColor, Integer highlightAlpha, Integer paperColor, Integer formHighlightColor, boolean invertColors, boolean toGrayscale, ArrayList<Integer> excludedFormIds, ArrayList<AnnotationType> annotationTypes, List<PdfDrawable> drawables, boolean redactionPreviewEnabled, int regionX, int regionY, int regionFullPageWidth, int regionFullPageHeight) {
        super(document, pageIndex, priority, bitmap, width, height, backgroundColor, highlightAlpha, paperColor, formHighlightColor, invertColors, toGrayscale, excludedFormIds, annotationTypes, drawables, redactionPreviewEnabled);

        this.regionX = regionX;
        this.regionY = regionY;
        this.regionFullPageWidth = regionFullPageWidth;
        this.regionFullPageHeight = regionFullPageHeight;
    }
}
