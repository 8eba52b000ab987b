/*
 * Hands out reusable views for annotations and takes them back, so the views are recycled instead
 * of rebuilt. getViewForAnnotation picks a view from one of seven pools by annotation type, or
 * falls back to the default pool. It assigns the annotation to the view and records default and
 * overlay views in activeViews. addView returns a view to the pool for its runtime class and drops
 * it from activeViews. hasViewFor adds up the memory of the views still recorded to decide whether
 * more views may be shown.
 */
package com.pspdfkit.framework

import android.content.Context

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.PdfFragment

/**
 * Keeps pools of reusable annotation views, and tracks the views that are currently shown
 * together with their overall memory consumption, so no further views are handed out once
 * the memory limit is reached.
 */
open class AnnotationViewManager(protected val context: Context, protected val pdfFragment: PdfFragment,
                                 protected val configuration: PdfConfiguration) : AnnotationViewFactory {
    /**
     * Contains only DefaultAnnotationView and AnnotationOverlayView instances that
     * getViewForAnnotation has handed out and addView has not yet taken back; calculateMemoryUsage
     * reads nothing else.
     */
    protected val activeViews: MutableList<AnnotationPageItem<*>> = ArrayList()

    /**
     * There is one pool per view class, each created with POOL_SIZE, so up to three idle views of
     * a class can wait for reuse; the lambda given to obtain builds a new view of that class.
     */
    private val notePool = ViewPool<NoteAnnotationView>(POOL_SIZE)
    private val soundPool = ViewPool<SoundAnnotationView>(POOL_SIZE)
    private val markupPool = ViewPool<MarkupAnnotationView>(POOL_SIZE)
    private val defaultPool = ViewPool<DefaultAnnotationView>(POOL_SIZE)
    private val freeTextPool = ViewPool<FreeTextAnnotationView>(POOL_SIZE)
    private val shapePool = ViewPool<AnnotationOverlayView>(POOL_SIZE)
    private val redactPool = ViewPool<RedactAnnotationView>(POOL_SIZE)

    /**
     * Adds approximateMemoryUsage over the tracked views only, so the result is 0 while none are
     * out.
     */
    private fun calculateMemoryUsage(): Int {
        var memoryUsage = 0
        for (pooledView in activeViews) {
            memoryUsage += pooledView.approximateMemoryUsage
        }
        return memoryUsage
    }

    @Suppress("UNCHECKED_CAST")
    override fun getViewForAnnotation(annotation: Annotation): AnnotationPageItem<*> {
        // Annotations without an appearance stream generator get a view matching their type.
        val generator = annotation.appearanceStreamGenerator
        var result: AnnotationPageItem<*>? = null
        // Any annotation with a generator skips the type switch and gets a default view, so an INK
        // annotation with a generator ends up in defaultPool, not shapePool.
        if (generator == null) {
            when (annotation.type) {

                AnnotationType.NOTE, AnnotationType.FILE -> result = notePool.obtain { NoteAnnotationView(context, configuration) }
                AnnotationType.SOUND -> result = soundPool.obtain { SoundAnnotationView(context) }
                AnnotationType.FREETEXT -> result = freeTextPool.obtain { FreeTextAnnotationView(context, pdfFragment.document!!, configuration) }
                AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY ->
                    result = markupPool.obtain { MarkupAnnotationView(context, configuration, pdfFragment.document!!) }
                AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE, AnnotationType.CIRCLE, AnnotationType.SQUARE, AnnotationType.INK ->
                    result = shapePool.obtain { AnnotationOverlayView(context, configuration) }
                AnnotationType.REDACT -> result = redactPool.obtain { RedactAnnotationView(context, configuration, pdfFragment) }

                else -> {
                    // No type-specific view for this annotation.
                }
            }
        }

        // Covers both the generator case and any type that hit the else branch.
        if (result == null) {
            result = defaultPool.obtain { DefaultAnnotationView(context, configuration, pdfFragment.document!!) }
        }

        // Set the annotation.
        (result as AnnotationPageItem<Annotation>).annotation = annotation

        // Only poolable items are tracked.
        if (isPoolable(result)) {
            // Views from the other pools are never recorded, so they add nothing to the memory
            // total.
            activeViews.add(result)
        }

        return result
    }

    /**
     * Picks the pool from the view's runtime class; AnnotationOverlayView is the class used for
     * every shape type.
     */
    override fun addView(annotationView: AnnotationPageItem<*>) {
        when (annotationView) {
            is NoteAnnotationView ->
                notePool.release(annotationView)
            is SoundAnnotationView ->
                soundPool.release(annotationView)
            is FreeTextAnnotationView ->
                freeTextPool.release(annotationView)
            is MarkupAnnotationView ->
                markupPool.release(annotationView)
            is DefaultAnnotationView ->
                defaultPool.release(annotationView)
            is AnnotationOverlayView ->
                shapePool.release(annotationView)
        }

        // Only poolable items are tracked.
        if (isPoolable(annotationView)) {
            activeViews.remove(annotationView)
        }
    }

    /**
     * Any other annotation always gets true. For example, three tracked overlay views of 200 MiB
     * each add up to 600 MiB, which reaches the limit, so a new ink annotation gets false.
     */
    override fun hasViewFor(annotation: Annotation): Boolean {
        // Annotations with an appearance stream or of a directly editable type are only
        // shown while the tracked views stay below the memory limit.
        if (annotation.appearanceStreamGenerator != null || AnnotationTypeFilter.isDirectlyEditable(annotation.type)) {
            val memoryUsage = calculateMemoryUsage()
            Modules.getRenderingPolicy()
            // 512 MiB
            if (memoryUsage >= 536870912) {
                return false
            }
        }
        return true
    }

    protected fun isPoolable(annotationView: AnnotationPageItem<*>): Boolean {
        return annotationView is DefaultAnnotationView || annotationView is AnnotationOverlayView
    }

    companion object {
        const val POOL_SIZE = 3
    }
}
