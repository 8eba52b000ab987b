// Stand-in for the PDF SDK's com.pspdfkit.forms.UnknownFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class UnknownFormElement extends FormElement {
    public UnknownFormElement(FormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
