/*
 * Parcelable snapshot of an annotation tool session: the tool and variant, the annotations and
 * form element in use, and a text selection. Annotations and the form element are kept as
 * AnnotationReference values rather than live objects. This lets the state be written to a Parcel
 * and later resolved against a document through fetchAnnotations and fetchFormElement. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.pspdfkit.framework.views.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.AnnotationReference;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.Modules;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnnotationToolState implements Parcelable {

  public static final Parcelable.Creator<AnnotationToolState> CREATOR =
      new Parcelable.Creator<AnnotationToolState>() {
        @Override
        public AnnotationToolState createFromParcel(final Parcel source) {
          return new AnnotationToolState(source);
        }

        @Override
        public AnnotationToolState[] newArray(final int size) {
          return new AnnotationToolState[size];
        }
      };

  private final AnnotationTool tool;

  private final AnnotationToolVariant variant;

  private final List<AnnotationReference> annotations;

  /**
   * Holds a reference to the form element's annotation, not the FormElement itself;
   * fetchFormElement resolves that annotation and asks it for its form element.
   */
  private final AnnotationReference formElement;

  private final TextSelection textSelection;

  public AnnotationToolState(
      final AnnotationTool tool,
      final AnnotationToolVariant variant,
      final List<Annotation> annotations,
      final FormElement formElement,
      final TextSelection textSelection) {
    this.tool = tool;
    this.variant = variant;
    // A null form element leaves this field null, which is what hasFormElement tests.
    this.formElement = formElement != null ? new AnnotationReference(formElement.getAnnotation()) : null;
    this.textSelection = textSelection;
    // The annotations argument must be non-null; an empty list gives a state where hasAnnotations
    // is false.
    this.annotations = new ArrayList<>(annotations.size());

    for (final Annotation annotation : annotations) {
      this.annotations.add(new AnnotationReference(annotation));
    }
  }

  protected AnnotationToolState(final Parcel in) {
    final String toolName = in.readString();
    // The tool is stored by enum name, and a null name means no tool. valueOf throws if the name
    // matches no AnnotationTool constant.
    tool = toolName == null ? null : AnnotationTool.valueOf(toolName);
    variant = in.readParcelable(AnnotationToolVariant.class.getClassLoader());
    annotations = in.createTypedArrayList(AnnotationReference.CREATOR);
    formElement = in.readParcelable(AnnotationReference.class.getClassLoader());
    textSelection = in.readParcelable(TextSelection.class.getClassLoader());
  }

  public AnnotationTool getTool() {
    return tool;
  }

  public AnnotationToolVariant getVariant() {
    return variant;
  }

  public boolean hasAnnotations() {
    return !annotations.isEmpty();
  }

  /**
   * Each reference is resolved on the computation scheduler. References that resolve to nothing
   * are dropped by flatMapMaybe, so the list can be shorter than the stored one. An empty state
   * returns an empty list at once, without scheduling.
   */
  public Single<List<Annotation>> fetchAnnotations(final InternalPdfDocument document) {
    if (annotations.isEmpty()) {
      return Single.just(Collections.emptyList());
    }

    final Observable<AnnotationReference> observable = Observable.fromIterable(annotations);
    Modules.getThreading();
    return observable
        .subscribeOn(Schedulers.computation())
        .flatMapMaybe(annotationReference -> toMaybeAnnotation(document, annotationReference))
        .toList();
  }

  private static MaybeSource<Annotation> toMaybeAnnotation(
      final InternalPdfDocument document, final AnnotationReference reference)
      throws Exception {
    // With a null document every reference becomes empty, so fetchAnnotations emits an empty list.
    if (document == null) {
      return Maybe.empty();
    }

    return reference.resolve(document);
  }

  public boolean hasFormElement() {
    return formElement != null;
  }

  public Maybe<FormElement> fetchFormElement(final InternalPdfDocument document) {
    // Empty when no form element was stored or no document is given.
    if (formElement == null || document == null) {
      return Maybe.empty();
    }

    // Empty when the reference resolves to nothing or the annotation is not a widget.
    return formElement.resolve(document).flatMap(AnnotationToolState::toFormElementMaybe);
  }

  private static MaybeSource<FormElement> toFormElementMaybe(final Annotation annotation)
      throws Exception {
    // The type check guards the cast: only widget annotations are asked for a form element.
    if (annotation.getType() == AnnotationType.WIDGET) {
      return ((WidgetAnnotation) annotation).getFormElementAsync();
    } else {
      return Maybe.empty();
    }
  }

  public TextSelection getTextSelection() {
    return textSelection;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Write order must match the Parcel constructor: tool name, variant, annotation list, form
    // element, then text selection.
    dest.writeString(tool == null ? null : tool.name());
    dest.writeParcelable(variant, 0);
    dest.writeTypedList(annotations);
    dest.writeParcelable(formElement, flags);
    dest.writeParcelable(textSelection, flags);
  }
}
