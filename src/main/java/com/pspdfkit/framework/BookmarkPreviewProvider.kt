/*
 * Builds bookmark previews: a one-line page text that is cached per page index, and a page
 * thumbnail that ImageRenderer renders lazily. Both are returned as RxJava Maybe values that
 * complete empty when a bookmark has no page index. revision goes up whenever the annotation
 * switch or the drawable providers change. A caller that holds an older value can therefore tell
 * that earlier thumbnails were rendered with other settings.
 */
package com.pspdfkit.framework

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.SparseArray

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.framework.utilities.ConfigurationUtils
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size

import io.reactivex.Maybe

import kotlin.math.min

/**
 * Extracts page texts and renders page thumbnails for bookmarks.
 */
class BookmarkPreviewProvider(private val pdfDocument: InternalPdfDocument, private val context: Context, configuration: PdfConfiguration) {
    private val renderConfiguration: PageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, pdfDocument)
    private val excludedAnnotationTypes: ArrayList<AnnotationType> = ArrayList(configuration.excludedAnnotationTypes)
    private val drawableProviders = ArrayList<PdfDrawableProvider>()

    /**
     * This only ever increases and is never reset, so two equal readings mean no setting changed
     * in between.
     */
    var revision = 0
        private set

    /**
     * This is passed to setRenderAnnotations for every later thumbnail. Assigning the same value
     * still increments revision.
     */
    var enabled: Boolean = false
        set(value) {
            field = value
            revision++
        }

    /**
     * Only extractPageText fills this cache, so getCachedPageText returns null for a page until
     * its text has been extracted once.
     */
    private val pageTexts = SparseArray<String>()

    /**
     * Replaces the providers wholesale by copying them into this object's own list.
     */
    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders.clear()
        this.drawableProviders.addAll(drawableProviders)
        revision++
    }

    fun getCachedPageText(bookmark: Bookmark): String? = bookmark.pageIndex?.let { pageTexts.get(it) }

    /**
     * Newlines become " • " separators and carriage returns are removed, so "a\r\nb" becomes "a •
     * b". Doubled spaces are collapsed in a single pass, so four spaces shrink to two. A null page
     * index makes the callable return null, which gives an empty Maybe.
     */
    fun extractPageText(bookmark: Bookmark): Maybe<String> = Maybe.fromCallable {
        bookmark.pageIndex?.let { pageIndex ->
            pdfDocument.getPageText(pageIndex)
                .replace("\n", " \u2022 ")
                .replace("\r", "")
                .replace("  ", " ")
                .also { pageTexts.put(pageIndex, it) }
        }
    }

    /**
     * defer puts off the page size lookup and the request building until subscription.
     */
    fun renderThumbnail(bookmark: Bookmark, thumbnailSize: Size): Maybe<Bitmap> = Maybe.defer {
        bookmark.pageIndex?.let { pageIndex ->
            val pageSize = pdfDocument.getPageSize(pageIndex)
            // This fits the page inside the thumbnail box and keeps its aspect ratio. A 600×800
            // page in a 150×150 box gets scale min(0.25, 0.1875) = 0.1875, which renders at
            // 112×150.
            val scale = min(thumbnailSize.width / pageSize.width, thumbnailSize.height / pageSize.height)
            val width = (pageSize.width * scale).toInt()
            val height = (pageSize.height * scale).toInt()

            FullPageRenderRequest.FullPageRenderRequestBuilder(pdfDocument, pageIndex)
                .setPriority(10)
                .applyConfiguration(renderConfiguration)
                .setWidth(width)
                .setHeight(height)
                .setBackgroundColor(Color.TRANSPARENT)
                .setAnnotationTypes(excludedAnnotationTypes)
                .setDrawables(collectDrawablesForPage(context, pageIndex))
                .setRenderAnnotations(enabled)
                .build()
                .let { ImageRenderer.renderFullPage(it).toMaybe() }
        } ?: Maybe.empty()
    }

    /**
     * Keeps the order of the providers. A provider that returns null or an empty list contributes
     * nothing.
     */
    private fun collectDrawablesForPage(context: Context, pageIndex: Int): List<PdfDrawable> {
        return ArrayList<PdfDrawable>().apply {
            drawableProviders.forEach { provider ->
                provider.getDrawablesForPage(context, pdfDocument, pageIndex)?.also { drawables ->
                    if (!drawables.isEmpty()) {
                        addAll(drawables)
                    }
                }
            }
        }
    }
}
