// Stand-in for the PDF SDK's com.pspdfkit.forms.PushButtonFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class PushButtonFormField extends FormField {
    public PushButtonFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
