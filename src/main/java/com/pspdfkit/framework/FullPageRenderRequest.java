/*
 * Describes a whole-page render that ImageRenderer.renderFullPage carries out, adding a single
 * useCache flag to the shared request settings. Its builder starts with useCache true.
 * applyConfiguration copies the flag from a PageRenderConfiguration after the base settings, and
 * build() fixes all values in the private constructor.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for a PDF full page rendering. Use the corresponding
 * {@link com.pspdfkit.framework.FullPageRenderRequest.FullPageRenderRequestBuilder} implementation
 * to instantiate a request.
 */
public final class FullPageRenderRequest extends PageRenderRequest {

    /**
     * Helper builder to ensure the proper instantiation of a full page rendering request.
     */
    public static final class FullPageRenderRequestBuilder extends PageRenderRequestBuilder<FullPageRenderRequest, FullPageRenderRequestBuilder>{

        /**
         * Defaults to true, so a request built without applyConfiguration takes the page-cache
         * path in renderFullPageTask.
         */
        boolean useCache = true;

        @Override
        public FullPageRenderRequestBuilder applyConfiguration(PageRenderConfiguration configuration) {
            // super returns this same builder, typed as FullPageRenderRequestBuilder, which is why
            // useCache can be set on the result directly. The base values are copied first, then
            // the flag.
            final FullPageRenderRequestBuilder builder = super.applyConfiguration(configuration);
            builder.useCache = configuration.useCache;

            return builder;
        }


        public FullPageRenderRequestBuilder(InternalPdfDocument document, int priority) {
            super(document, priority);
        }

        public final FullPageRenderRequest build() {
            return new FullPageRenderRequest(document, pageIndex, priority, reuseBitmap, width, height, backgroundColor, highlightAlpha, paperColor, formHighlightColor, invertColors, toGrayscale, excludedFormIds, annotationTypes, drawables, redactionPreviewEnabled, useCache);
        }

        @Override
        protected final FullPageRenderRequestBuilder self() {
            return this;
        }
    }

    /**
     * When true, renderFullPageTask passes the PageCache from Modules.getPageCache() to the
     * document's renderFullPage. When false, it calls the overload without a cache.
     */
    public final boolean useCache;

    private FullPageRenderRequest(InternalPdfDocument document, int pageIndex, int priority, Bitmap bitmap, int width, int height, int backgroundColor, Integer highlightAlpha, Integer paperColor, Integer formHighlightColor, boolean invertColors, boolean toGrayscale, ArrayList<Integer> excludedFormIds, ArrayList<AnnotationType> annotationTypes, List<PdfDrawable> drawables, boolean redactionPreviewEnabled, boolean useCache) {
        super(document, pageIndex, priority, bitmap, width, height, backgroundColor, highlightAlpha, paperColor, formHighlightColor, invertColors, toGrayscale, excludedFormIds, annotationTypes, drawables, redactionPreviewEnabled);

        this.useCache = useCache;
    }
}
