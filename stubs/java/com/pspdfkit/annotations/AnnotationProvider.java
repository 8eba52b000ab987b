// Stand-in for the PDF SDK's com.pspdfkit.annotations.AnnotationProvider: the annotations of an open document.
package com.pspdfkit.annotations;

import com.pspdfkit.framework.jni.NativeResourceManager;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

public interface AnnotationProvider {
    interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(Annotation annotation);
        void onAnnotationUpdated(Annotation annotation);
        void onAnnotationRemoved(Annotation annotation);
    }

    List<Annotation> getAnnotations(int pageIndex);
    Observable<List<Annotation>> getAnnotationsAsync(int pageIndex);
    Maybe<Annotation> getAnnotationAsync(int pageIndex, String uuid);
    Maybe<Annotation> getAnnotationAsync(int pageIndex, int objectNumber);
    Completable addAnnotationToPageAsync(Annotation annotation);
    void removeAnnotationFromPage(Annotation annotation);
    void addOnAnnotationUpdatedListener(OnAnnotationUpdatedListener listener);
    void removeOnAnnotationUpdatedListener(OnAnnotationUpdatedListener listener);
    NativeResourceManager getNativeResourceManager();
}
