/*
 * Holds the final settings shared by every page render request: target document and page,
 * scheduler priority, bitmap size and reuse bitmap, colors, form and annotation filters, and
 * drawables to paint over the page. The abstract builder uses a self-type parameter, so inherited
 * setters and applyConfiguration return the concrete builder. Subclass-specific setters can then
 * follow in the same chain. Subclass builders call the package-private constructor from build(),
 * passing their collected fields in constructor order.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for PDF page rendering requests. Requests are created with the builder
 * of the specific subclass.
 */
public abstract class PageRenderRequest {

    /**
     * Base builder for page rendering requests.
     * @param <T> The instantiable {@link PageRenderRequest} implementation this builder is for.
     * @param <B> The builder, extending {@link PageRenderRequestBuilder}.
     */
    public abstract static class PageRenderRequestBuilder<T extends PageRenderRequest, B extends PageRenderRequestBuilder<T, B>> {

        /**
         * document and pageIndex are fixed by the constructor; each other field has a setter or is
         * filled by applyConfiguration.
         */
        final InternalPdfDocument document;
        final int pageIndex;
        int priority;
        int height;
        boolean renderAnnotations = true;
        /**
         * Final list objects: setters clear and refill them in place, and build() passes these
         * same objects to the request, so each list stays shared with it.
         */
        final ArrayList<AnnotationType> annotationTypes = new ArrayList<>();
        final List<PdfDrawable> drawables = new ArrayList<>();
        int width = 3;
        Bitmap reuseBitmap = null;
        /**
         * Defaults to fully transparent, which later makes ImageRenderer mark the rendered bitmap
         * as having alpha.
         */
        int backgroundColor = Color.TRANSPARENT;
        /**
         * Both are ints here but are boxed into the request's Integer fields by build().
         */
        int highlightAlpha = Color.TRANSPARENT;
        int paperColor = Color.WHITE;
        Integer formHighlightColor;
        Integer formItemHighlightColor;
        Integer formRequiredFieldBorderColor;
        boolean invertColors = false;
        boolean toGrayscale = false;
        /**
         * Null, not an empty list, unless setExcludedFormIds is called.
         */
        ArrayList<Integer> excludedFormIds = null;
        boolean redactionPreviewEnabled = false;

        public PageRenderRequestBuilder(InternalPdfDocument document,
                                        int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        /**
         * Copies the configuration into this builder and returns it through self(), so a subclass
         * override gets its own builder type back and can add its fields. All the self()
         * reassignments return the same object, and later setters still override values copied
         * here. configuration.renderedDrawables must be non-null, because setDrawables calls
         * addAll on it.
         */
        public B applyConfiguration(PageRenderConfiguration configuration) {
            B builder = setReuseBitmap(configuration.reuseBitmap);
            builder.paperColor = configuration.paperColor;
            builder = builder.self();
            builder.formHighlightColor = configuration.formHighlightColor;
            builder = builder.self();
            builder.formItemHighlightColor = configuration.formItemHighlightColor;
            builder = builder.self().setFormRequiredFieldBorderColor(configuration.formRequiredFieldBorderColor);
            builder.toGrayscale = configuration.toGrayscale;
            builder = builder.self();
            builder.invertColors = configuration.invertColors;

            return builder.self()
                    .setRedactionPreviewEnabled(configuration.redactionAnnotationPreviewEnabled)
                    .setDrawables(configuration.renderedDrawables);
        }

        @SuppressWarnings("WeakerAccess")
        public final B setWidth(int width) {
            this.width = width;
            return self();
        }

        /**
         * ImageRenderer passes this value to the document's getScheduler to choose where the
         * render runs.
         */
        public final B setPriority(int priority) {
            this.priority = priority;
            return self();
        }

        public final B setHeight(int height) {
            this.height = height;
            return self();
        }

        public final B setFormHighlightColor(Integer formHighlightColor) {
            this.formHighlightColor = formHighlightColor;
            return self();
        }

        public final B setRenderAnnotations(boolean renderAnnotations) {
            this.renderAnnotations = renderAnnotations;
            return self();
        }

        @SuppressWarnings("WeakerAccess")
        public final B setReuseBitmap(Bitmap reuseBitmap) {
            this.reuseBitmap = reuseBitmap;
            return self();
        }

        @SuppressWarnings("WeakerAccess")
        public final B setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return self();
        }

        @SuppressWarnings("WeakerAccess")
        public final B setHighlightAlpha(int highlightAlpha) {
            this.highlightAlpha = highlightAlpha;
            return self();
        }

        /**
         * Sets the border color of required form fields.
         */
        @SuppressWarnings("WeakerAccess")
        public final B setFormRequiredFieldBorderColor(Integer formRequiredFieldBorderColor) {
            this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
            return self();
        }

        /**
         * Sets the form elements to exclude when rendering.
         */
        @SuppressWarnings("WeakerAccess")
        public final B setExcludedFormIds(ArrayList<Integer> excludedFormIds) {
            // The list is kept by reference, not copied, so later changes the caller makes to it
            // also reach the request.
            this.excludedFormIds = excludedFormIds;
            return self();
        }

        /**
         * Replaces the annotation types of this request with the given ones.
         */
        @SuppressWarnings("WeakerAccess")
        public final B setAnnotationTypes(ArrayList<AnnotationType> annotationTypes) {
            // A null argument throws NullPointerException from addAll. Clearing first means a
            // second call drops earlier entries.
            this.annotationTypes.clear();
            this.annotationTypes.addAll(annotationTypes);
            return self();
        }

        /**
         * Sets drawables to be rendered on top of the page.
         */
        @SuppressWarnings("WeakerAccess")
        public final B setDrawables(List<PdfDrawable> drawables) {
            // Uses the same clear-and-refill as setAnnotationTypes. The list order is the order in
            // which ImageRenderer paints drawables, later ones over earlier ones.
            this.drawables.clear();
            this.drawables.addAll(drawables);
            return self();
        }

        /**
         * Sets whether redaction annotation previews are rendered.
         */
        @SuppressWarnings("WeakerAccess")
        public final B setRedactionPreviewEnabled(boolean redactionPreviewEnabled) {
            this.redactionPreviewEnabled = redactionPreviewEnabled;
            return self();
        }

        /**
         * Sub classes have to override this method to return a correctly generic implementation of
         * themselves in order to support the builder pattern. If you properly extend the builder, all
         * implementations should return "this";
         * @return An implementation of the builder.
         */
        protected abstract B self();
    }

    /**
     * Every field is final and set once by the constructor. The lists and the bitmap are the
     * objects the builder held, not copies.
     */
    public final InternalPdfDocument document;

    public final int pageIndex;
    public final int priority;
    public final int width;
    /**
     * The builder's reuseBitmap, which may be null. ImageRenderer wraps it, with width and height,
     * in a PooledBitmap.
     */
    public final Bitmap bitmap;

    /**
     * An ARGB int whose alpha decides setHasAlpha in ImageRenderer. For example, 0x80FFFFFF has
     * alpha 128, which is below 255, so blending is enabled.
     */
    public final int backgroundColor;
    public final Integer highlightAlpha;
    public final Integer paperColor;
    public final Integer formHighlightColor;
    public final boolean invertColors;
    public final boolean toGrayscale;
    public final ArrayList<Integer> excludedFormIds;
    public final int height;
    public final ArrayList<AnnotationType> annotationTypes;
    public final List<PdfDrawable> drawables;
    public final boolean redactionPreviewEnabled;

    /**
     * Package-private: only classes in this package create requests, from their builders' build().
     */
    PageRenderRequest(InternalPdfDocument document,
                      int pageIndex,
                      int priority,
                      Bitmap bitmap,
                      int width,
                      int height,
                      int backgroundColor,
                      Integer highlightAlpha,
                      Integer paperColor,
                      Integer formHighlightColor,
                      boolean invertColors,
                      boolean toGrayscale,
                      ArrayList<Integer> excludedFormIds,
                      ArrayList<AnnotationType> annotationTypes,
                      List<PdfDrawable> drawables,
                      boolean redactionPreviewEnabled) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.priority = priority;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.highlightAlpha = highlightAlpha;
        this.paperColor = paperColor;
        this.formHighlightColor = formHighlightColor;
        this.invertColors = invertColors;
        this.toGrayscale = toGrayscale;
        this.excludedFormIds = excludedFormIds;
        this.annotationTypes = annotationTypes;
        this.drawables = drawables;
        this.redactionPreviewEnabled = redactionPreviewEnabled;
    }

}
