// Stand-in for the PDF SDK's com.pspdfkit.annotations.actions.ActionSender: who triggered an action.
package com.pspdfkit.annotations.actions;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.forms.FormElement;

public class ActionSender {
    private final Annotation annotation;
    private final FormElement formElement;

    public ActionSender(Annotation annotation) { this.annotation = annotation; this.formElement = null; }
    public ActionSender(FormElement formElement) { this.annotation = null; this.formElement = formElement; }
    public Annotation getAnnotation() { return annotation; }
    public FormElement getFormElement() { return formElement; }
}
