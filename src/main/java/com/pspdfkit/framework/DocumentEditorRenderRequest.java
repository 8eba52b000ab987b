/*
 * Carries a page render request that also holds a native document editor, so
 * ImageRenderer.renderDocumentEditorPage draws the page through that editor instead of through the
 * document. Its builder collects the shared settings inherited from PageRenderRequestBuilder and
 * takes the editor once, at construction. build() then copies every collected value, plus the
 * editor, into the private constructor.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

public final class DocumentEditorRenderRequest extends PageRenderRequest {

    /**
     * Set once from the builder. renderDocumentEditorPageTask calls render(pageIndex, bitmap,
     * config) on it, so any request that reaches that task needs a non-null editor.
     */
    public final NativeDocumentEditor documentEditor;

    /**
     * The editor is fixed at construction, so no later chained setter can change it. self()
     * returns this, so inherited setters return this builder type.
     */
    public static final class DocumentEditorRenderRequestBuilder extends PageRenderRequestBuilder<DocumentEditorRenderRequest, DocumentEditorRenderRequestBuilder> {
        final NativeDocumentEditor documentEditor;

        public DocumentEditorRenderRequestBuilder(InternalPdfDocument document,
                                  int priority,
                                  NativeDocumentEditor documentEditor) {
            super(document, priority);
            this.documentEditor = documentEditor;
        }

        /**
         * Reads the builder's fields at call time, so settings made after build() do not reach a
         * request already built. The exception is the annotationTypes and drawables lists, which
         * are passed as the builder's own objects.
         */
        public final DocumentEditorRenderRequest build() {
            return new DocumentEditorRenderRequest(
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
                    documentEditor);
        }

        @Override
        protected final DocumentEditorRenderRequestBuilder self() {
            return this;
        }
    }

    /**
     * Private, so instances come only from the builder's build().
     */
    private DocumentEditorRenderRequest(InternalPdfDocument document,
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
                                        boolean redactionPreviewEnabled,
                                        NativeDocumentEditor documentEditor) {

        super(document, pageIndex, priority, bitmap, width, height, backgroundColor, highlightAlpha, paperColor, formHighlightColor, invertColors, toGrayscale, excludedFormIds, annotationTypes, drawables, redactionPreviewEnabled);

        this.documentEditor = documentEditor;
    }
}
