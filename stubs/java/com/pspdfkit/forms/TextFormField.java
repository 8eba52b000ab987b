// Stand-in for the PDF SDK's com.pspdfkit.forms.TextFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class TextFormField extends FormField {
    public TextFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
