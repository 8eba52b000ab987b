// Stand-in for the PDF SDK's com.pspdfkit.forms.ComboBoxFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class ComboBoxFormField extends FormField {
    public ComboBoxFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
