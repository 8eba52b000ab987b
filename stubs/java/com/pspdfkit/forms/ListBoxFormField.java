// Stand-in for the PDF SDK's com.pspdfkit.forms.ListBoxFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

public class ListBoxFormField extends FormField {
    public ListBoxFormField(int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
