// Stand-in for the PDF SDK's com.pspdfkit.forms.CheckBoxFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class CheckBoxFormField extends FormField {
    public CheckBoxFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
