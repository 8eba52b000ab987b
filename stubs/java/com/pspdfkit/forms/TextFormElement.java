// Stand-in for the PDF SDK's com.pspdfkit.forms.TextFormElement.
package com.pspdfkit.forms;

import com.pspdfkit.annotations.WidgetAnnotation;

public class TextFormElement extends FormElement {
    public TextFormElement(TextFormField formField, WidgetAnnotation annotation) { super(formField, annotation); }
}
