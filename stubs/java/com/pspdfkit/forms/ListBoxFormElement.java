// Stand-in for the PDF SDK's com.pspdfkit.forms.ListBoxFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class ListBoxFormElement extends FormElement {
    public ListBoxFormElement(ListBoxFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
