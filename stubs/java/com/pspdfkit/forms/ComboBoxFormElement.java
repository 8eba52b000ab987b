// Stand-in for the PDF SDK's com.pspdfkit.forms.ComboBoxFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class ComboBoxFormElement extends FormElement {
    public ComboBoxFormElement(ComboBoxFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
