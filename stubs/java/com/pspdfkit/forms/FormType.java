// Stand-in for the PDF SDK's com.pspdfkit.forms.FormType.
package com.pspdfkit.forms;

public enum FormType {
    TEXT, PUSHBUTTON, RADIOBUTTON, CHECKBOX, LISTBOX, COMBOBOX, SIGNATURE, UNKNOWN
}
