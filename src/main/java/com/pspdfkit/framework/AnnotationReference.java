/*
 * Keeps a handle on one annotation by page index and UUID, so it can be written to a Parcel and
 * found again later. A reference built from a live annotation holds that object directly. One read
 * back from a Parcel holds only the page index and UUID, so resolve has to look the annotation up
 * through the document's annotation provider and caches what it finds. matches compares identity
 * first and then page index plus UUID.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.utilities.Preconditions;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

public class AnnotationReference implements Parcelable {
    public static final Creator<AnnotationReference> CREATOR = new Creator<AnnotationReference>() {
        @Override
        public final AnnotationReference[] newArray(int size) {
            return new AnnotationReference[size];
        }

        @Override
        public final AnnotationReference createFromParcel(Parcel parcel) {
            return new AnnotationReference(parcel);
        }
    };
    /**
     * Never written to the Parcel, so it stays null after unparcelling until resolve succeeds.
     */
    private Annotation annotation;
    private int pageIndex;
    private final String uuid;

    @Override
    public int describeContents() {
        return 0;
    }

    public AnnotationReference(Annotation annotation) {
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        this.annotation = annotation;
        this.pageIndex = annotation.getPageIndex();
        this.uuid = annotation.getInternal().getUuid();
    }

    protected AnnotationReference(Parcel parcel) {
        this.pageIndex = parcel.readInt();
        this.uuid = parcel.readString();
    }

    /**
     * Returns the held annotation at once when there is one. Otherwise it queries by page index
     * and UUID, and the result is cached only when the lookup emits a value; an empty completion
     * leaves the field null, so the next call queries again.
     */
    public final Maybe<Annotation> resolve(InternalPdfDocument internalPdfDocument) {
        if (this.annotation != null) {
            return Maybe.just(this.annotation);
        }
        // Caches the looked-up annotation once it has been found.
        return internalPdfDocument.getAnnotationProvider().getAnnotationAsync(this.pageIndex, this.uuid).doOnSuccess(new Consumer<Annotation>() {
            @Override
            public final void accept(Annotation annotation) throws Exception {
                AnnotationReference.this.annotation = annotation;
            }
        });
    }

    public final boolean matches(Annotation annotation) {
        // An unresolved reference from a Parcel has a null cached annotation, so it can only match
        // through the page index and UUID comparison.
        return annotation == this.annotation || (annotation.getPageIndex() == this.pageIndex && annotation.getInternal().getUuid().equals(this.uuid));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields must be written in the order the Parcel constructor reads them: page index first,
        // then UUID.
        parcel.writeInt(this.pageIndex);
        parcel.writeString(this.uuid);
    }
}
