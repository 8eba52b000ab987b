// Stand-in for the PDF SDK's com.pspdfkit.forms.FormElement: one widget of a form field.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public abstract class FormElement {
    private final FormField formField;
    private final WidgetAnnotation annotation;
    private FormElement previousElement;
    private FormElement nextElement;

    protected FormElement(FormField formField, WidgetAnnotation annotation) {
        this.formField = formField;
        this.annotation = annotation;
    }
    public FormField getFormField() { return formField; }
    public WidgetAnnotation getAnnotation() { return annotation; }
    public boolean isReadOnly() { return false; }
    public void setPreviousElement(FormElement element) { previousElement = element; }
    public FormElement getNextElement() { return nextElement; }
    public void setNextElement(FormElement element) { nextElement = element; }
}
