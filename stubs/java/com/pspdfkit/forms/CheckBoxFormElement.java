// Stand-in for the PDF SDK's com.pspdfkit.forms.CheckBoxFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class CheckBoxFormElement extends FormElement {
    public CheckBoxFormElement(CheckBoxFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
