// Stand-in for the PDF SDK's com.pspdfkit.annotations.WidgetAnnotation.
package com.pspdfkit.annotations;

import com.pspdfkit.forms.FormElement;

import io.reactivex.Maybe;

public class WidgetAnnotation extends Annotation {
    private FormElement formElement;

    public WidgetAnnotation(int pageIndex) { super(AnnotationType.WIDGET, pageIndex); }

    public FormElement getFormElement() { return formElement; }

    public Maybe<FormElement> getFormElementAsync() { return formElement == null ? Maybe.empty() : Maybe.just(formElement); }
}
