/*
 * Finds which annotations of a page lie under a screen point. It first filters the current list in
 * Java, then hands the remaining annotations to the document's native annotation manager for
 * geometric hit testing and sorting. Callers set the document, the annotation list and the
 * selectable and excluded type sets, then call getAnnotationAt for the first hit or
 * findAnnotations for all hits. Screen coordinates are mapped to PDF space through the caller's
 * page matrix. Native results are mapped back to Java annotations through an identifier lookup
 * that setAnnotations fills.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.collection.LongSparseArray;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationHitDetectionOptions;
import com.pspdfkit.framework.jni.NativeAnnotationPager;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * This class helps detect the annotations that are located under the finger, or under a specific point.
 */
public final class AnnotationHitDetector {
    private static final ArrayList<NativeAnnotationType> annotationTypes = new ArrayList<>();
    /**
     * Scratch point and rect reused by every hitTest call on this instance, so hit tests allocate
     * no geometry objects.
     */
    private final PointF tempPoint = new PointF();
    private final RectF tempRect = new RectF();
    private List<? extends Annotation> annotations = Collections.emptyList();
    /**
     * Maps native annotation identifiers to the Java annotations given to setAnnotations, so
     * hitTest can turn native hits back into Annotation objects; a hit whose identifier is missing
     * yields no result.
     */
    private LongSparseArray<Annotation> annotationsById = new LongSparseArray<>();
    /**
     * Hit tolerance in screen pixels, converted to PDF units with the page matrix on each hit
     * test.
     */
    private final int touchSize;

    private InternalPdfDocument pdfDocumentHandle;
    private EnumSet<AnnotationType> selectableTypes = EnumSet.noneOf(AnnotationType.class);
    private EnumSet<AnnotationType> excludedTypes = EnumSet.noneOf(AnnotationType.class);
    public AnnotationHitDetector(Context context) {
        this(context, (byte) 0);
    }

    private AnnotationHitDetector(Context context, byte ignored) {
        // Uses the minimum editable-annotation touch size from resources and no document, so
        // hitTest returns an empty list until setPageHandle supplies one.
        this(null, context.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size));
    }

    public AnnotationHitDetector(InternalPdfDocument pdfDocumentHandle, int touchSize) {
        this.touchSize = touchSize;
        this.pdfDocumentHandle = pdfDocumentHandle;
    }

    public final void setPageHandle(InternalPdfDocument pdfDocumentHandle) {
        this.pdfDocumentHandle = pdfDocumentHandle;
    }

    public final void setExcludedTypes(EnumSet<AnnotationType> annotationTypes) {
        // The given set is stored by reference, and every excluded type is dropped from the
        // current selectable set so that no type is both excluded and selectable.
        this.excludedTypes = annotationTypes;
        for (AnnotationType type : annotationTypes) {
            if (this.selectableTypes.contains(type)) {
                selectableTypes.remove(type);
            }
        }
    }


    public final void setSelectableTypes(EnumSet<AnnotationType> annotationTypes) {
        // Stores the caller's set and removes from it each currently excluded type, so the
        // caller's own EnumSet is changed too.
        this.selectableTypes = annotationTypes;
        for (AnnotationType type : excludedTypes) {
            if (annotationTypes.contains(type)) {
                selectableTypes.remove(type);
            }
        }
    }

    /**
     * This sets the current annotations to use for detection of taps.
     */
    public final void setAnnotations(List<? extends Annotation> list) {
        this.annotations = list;
        for (Annotation annotation : list) {
            // Annotations without a native counterpart stay in the list but get no lookup entry,
            // so a native hit on them can't be mapped back.
            if (annotation.getInternal().getNativeAnnotation() != null) {
                this.annotationsById.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), annotation);
            }
        }
    }

    public final boolean isHitTestable(final Annotation annotation) {
        // XOR with true negates the excluded check: hit-testable means the type is not excluded
        // and the annotation is visible.
        return (this.excludedTypes.contains(annotation.getType()) ^ true) && AnnotationUtils.isVisible(annotation);
    }

    public final boolean isSelectable(final Annotation annotation) {
        final AnnotationType type = annotation.getType();
        // Selectable requires a type in the selectable set, an editable annotation and attachment
        // to a document.
        return this.selectableTypes.contains(type) && AnnotationUtils.isEditable(annotation) && annotation.isAttached();
    }

    /**
     * Returns the topmost annotation under the finger.
     *
     * @return the found annotation or null
     */
    public final Annotation getAnnotationAt(final MotionEvent motionEvent, final Matrix matrix, final boolean includeNonSelectable) {
        // Asks only for the first hit; an empty or null result gives null.
        final List<Annotation> hitTest = this.hitTest(motionEvent.getX(), motionEvent.getY(), matrix, false, includeNonSelectable);
        if (hitTest != null && hitTest.size() > 0) {
            return hitTest.get(0);
        }
        return null;
    }

    public final List<Annotation> findAnnotations(final float x, final float y, final Matrix matrix) {
        // Always includes non-selectable annotations and returns every hit in the order the native
        // manager sorted them.
        return this.hitTest(x, y, matrix, true, true);
    }

    private List<Annotation> hitTest(final float x, final float y, final Matrix matrix, final boolean returnAll, final boolean includeNonSelectable) {
        // With nothing to test or no document to query, the native call is skipped.
        if (this.annotations.isEmpty() || this.pdfDocumentHandle == null) {
            return Collections.emptyList();
        }
        final List<Annotation> hitTestableAnnotations = new ArrayList<>(this.annotations.size());
        for (final Annotation annotation : this.annotations) {
            // Candidates must be hit-testable and attached; selectability is checked only when
            // includeNonSelectable is false.
            if (this.isHitTestable(annotation) && annotation.isAttached() && (includeNonSelectable || this.isSelectable(annotation))) {
                hitTestableAnnotations.add(annotation);
            }
        }
        if (hitTestableAnnotations.isEmpty()) {
            return Collections.emptyList();
        }
        this.tempPoint.set(x, y);
        MatrixUtils.toPdfPoint(this.tempPoint, matrix);
        // Builds a one-unit rect at the PDF point. For example, a touch mapped to (50, 300) tests
        // the rect from (50, 300) to (51, 301), with the touch size in PDF units passed along with
        // it.
        this.tempRect.set(this.tempPoint.x, this.tempPoint.y, this.tempPoint.x + 1.0f, this.tempPoint.y + 1.0f);
        final NativeAnnotationPager hits = this.pdfDocumentHandle.getNativeAnnotationManager().filterAndSortAnnotationsAtPdfRect(RenderConfigFactory.toNativeAnnotations(hitTestableAnnotations), this.tempRect, new NativeAnnotationHitDetectionOptions(AnnotationHitDetector.annotationTypes, MatrixUtils.toPdfSize(this.touchSize, matrix), true));
        if (returnAll) {
            return RenderConfigFactory.toAnnotations(hits, this.annotationsById);
        }
        if (hits.size() != 0) {
            // Fetches a single-item page starting at index 0, which is the first hit in the native
            // sort order.
            final NativeAnnotation nativeAnnotation = (NativeAnnotation) hits.get(0, 1).get(0);
            final Annotation topAnnotation = this.annotationsById.get(nativeAnnotation.getIdentifier());
            if (topAnnotation != null) {
                return Collections.singletonList(topAnnotation);
            }
            // A native hit that is not in the identifier lookup gives an empty result, not null.
            return Collections.emptyList();
        }
        else {
            return Collections.emptyList();
        }
    }
}
