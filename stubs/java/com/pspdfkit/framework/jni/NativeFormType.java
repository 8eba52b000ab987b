// Stand-in for the PDF SDK's native binding NativeFormType.
package com.pspdfkit.framework.jni;

import com.pspdfkit.forms.FormType;

public enum NativeFormType {
    TEXT, PUSHBUTTON, RADIOBUTTON, CHECKBOX, LISTBOX, COMBOBOX, SIGNATURE, UNKNOWN;

    public FormType toFormType() { return FormType.valueOf(name()); }
}
