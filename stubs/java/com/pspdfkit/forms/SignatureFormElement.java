// Stand-in for the PDF SDK's com.pspdfkit.forms.SignatureFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class SignatureFormElement extends FormElement {
    public SignatureFormElement(SignatureFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
