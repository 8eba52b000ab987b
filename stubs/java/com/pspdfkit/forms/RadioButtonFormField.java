// Stand-in for the PDF SDK's com.pspdfkit.forms.RadioButtonFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class RadioButtonFormField extends FormField {
    public RadioButtonFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
