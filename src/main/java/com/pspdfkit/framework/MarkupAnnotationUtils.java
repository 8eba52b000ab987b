package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.RectUtils;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.List;

/**
 * Utility functions for markup annotations.
 */
public final class MarkupAnnotationUtils {

    /**
     * The cast to BaseRectsAnnotation in findMatchingAnnotation relies on only these types getting
     * past the type check.
     */
    private static final EnumSet<AnnotationType> MARKUP_TYPES
            = EnumSet.of(AnnotationType.REDACT, AnnotationType.HIGHLIGHT, AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE);

    /**
     * Finds an annotation matching the given arguments in the page indicated by {@code pageIndex}.
     *
     * @param document The document on which the operation is carried.
     * @param pageIndex The page index on with the desired markup annotation is.
     * @param annotationType The type of annotation we are interested in.
     * @param color The color of the annotation we are interested in.
     * @param alpha The alpha value of the annotation we are interested in.
     * @param rects The list of rects of the annotation we are interested in.
     *
     * @return A markup annotation from document with the indicated {@code pageIndex} that matches the one required by the arguments.
     */
    public static BaseRectsAnnotation findMatchingAnnotation(PdfDocument document, int pageIndex,
                                                             AnnotationType annotationType, @ColorInt int color, float alpha,
                                                             List<RectF> rects) {
        if (!MARKUP_TYPES.contains(annotationType)) {
            throw new IllegalArgumentException(String.format("The passed annotation type (%s) is not a markup annotation (%s)", annotationType.toString(), MARKUP_TYPES.toString()));
        }
        AnnotationProvider provider = document.getAnnotationProvider();
        // This blocks the calling thread until the first match or the end of the page's
        // annotations. It returns null when nothing matches.
        BaseRectsAnnotation matchingAnnotation = provider.getAnnotationsAsync(pageIndex)
                                     .flatMap(Observable::fromIterable)
                                     .filter(annotation -> {
                                         if (annotation.getType() != annotationType) {
                                             return false;
                                         }

                                         BaseRectsAnnotation rectsAnnotation = (BaseRectsAnnotation) annotation;

                                         // If the colors are different, then none of the other checks matter.
                                         if (rectsAnnotation.getColor() != color) {
                                             return false;
                                         }

                                         // If the opacities are different, then none of the other checks matter.
                                         if (rectsAnnotation.getAlpha() != alpha) {
                                             return false;
                                         }

                                         // Having a matching color, opacity and type is a good start but, since there can be
                                         // multiple annotations of the same type, color and opacity, we check to see if the rects intersect.
                                         RectF annotationBoundingBox = rectsAnnotation.getBoundingBox();
                                         // The box is sorted so that left <= right and top <=
                                         // bottom, which RectF.intersects expects. Example: (0,
                                         // 10, 5, 0) becomes (0, 0, 5, 10).
                                         annotationBoundingBox.sort();

                                         // Reuse the same object for every rect.
                                         RectF sortedRect = new RectF();
                                         // An empty rects list never matches anything.
                                         for (RectF rect : rects) {
                                             sortedRect.set(rect);
                                             sortedRect.sort();

                                             // If any of the rectangles intersect we are done.
                                             if (RectF.intersects(sortedRect, annotationBoundingBox)) {
                                                 return true;
                                             }
                                         }
                                         return false;
                                     })
                                     .cast(BaseRectsAnnotation.class)
                                     .blockingFirst(null);
        return matchingAnnotation;
    }

    /**
     * Merges {@code newRects} into {@code annotation} rects such that there are no rects containing others.
     *
     * @param annotation A text markup annotation with the current rects.
     * @param newRects Rects we want to merge into the {@code annotation} rects.
     */
    public static void mergeRects(BaseRectsAnnotation annotation, @NonNull List<RectF> newRects) {
        List<RectF> existingRects = annotation.getRects();

        // When the annotation has no rect list, it is left unchanged and newRects are dropped.
        if (existingRects == null) {
            return;
        }

        // We are modifying the rect list so we work with deep copies to prevent the changes from being applied.
        List<RectF> rects = RectUtils.copyRects(existingRects);
        List<RectF> copyNewRects = RectUtils.copyRects(newRects);
        rects.addAll(copyNewRects);

        // RectF.contains only gives correct results for sorted, non-empty rects.
        for (RectF rect : rects) {
            rect.sort();
        }

        // Contained rects are removed in O(n²). Of two equal rects, the later one is kept.
        // Example: [A(0,0,10,10), B(2,2,4,4), C(0,0,10,10)] first drops B, then drops A, leaving
        // [C].
        for (int i = 0; i < rects.size(); i++) {
            RectF rect1 = rects.get(i);
            for (int j = i + 1; j < rects.size(); j++) {
                RectF rect2 = rects.get(j);
                // If one rect contains the other we remove the contained one.
                if (rect2.contains(rect1)) {
                    // After removing at i, the index is stepped back so that the rect now at index
                    // i is checked next.
                    rects.remove(i);
                    i--;
                    break;
                } else if (rect1.contains(rect2)) {
                    rects.remove(j);
                    j--;
                }
            }
        }

        for (RectF rect : rects) {
            if (rect.left > rect.right) {
                float tmp = rect.left;
                rect.left = rect.right;
                rect.right = tmp;
            }
            // After sorting, top <= bottom, so this writes each rect back with top as the larger
            // value. Example: (0, 0, 5, 10) gets top 10 and bottom 0.
            if (rect.bottom > rect.top) {
                float tmp = rect.bottom;
                rect.bottom = rect.top;
                rect.top = tmp;
            }
        }

        // Finally we replace the rectangles in the annotation.
        annotation.setRects(rects);
    }
}
