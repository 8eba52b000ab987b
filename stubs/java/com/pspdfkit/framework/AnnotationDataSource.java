// Stand-in for the PDF SDK's internal AnnotationDataSource: the document's annotation store as the note editor and property maps use it.
package com.pspdfkit.framework;

import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

import io.reactivex.Single;

public interface AnnotationDataSource {
    Annotation getAnnotation(int pageIndex, int objectNumber);
    List<Annotation> getAnnotationReplies(Annotation annotation, boolean recursive);
    Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(Annotation annotation);
    AnnotationReviewSummary getReviewSummary(Annotation annotation, String currentUser);
    void appendAnnotationState(Annotation annotation, AnnotationStateChange stateChange);
    void addAnnotationToPage(Annotation annotation);
    void removeAnnotationFromPage(Annotation annotation);
    void saveChanges();
    RectF updateAnnotationProperties(NativeAnnotation annotation, byte[] newProperties, byte[] oldProperties);
}
