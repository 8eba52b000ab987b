// Stand-in for the PDF SDK's com.pspdfkit.forms.RadioButtonFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class RadioButtonFormElement extends FormElement {
    public RadioButtonFormElement(RadioButtonFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
