// Stand-in for the PDF SDK's com.pspdfkit.forms.SignatureFormField.
package com.pspdfkit.forms;

import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.jni.NativeFormField;

public class SignatureFormField extends FormField {
    public SignatureFormField(InternalPdfDocument document, int providerIndex, NativeFormField nativeFormField) { super(providerIndex, nativeFormField); }
}
