// Stand-in for the PDF SDK's com.pspdfkit.forms.FormField: a form field and its widgets.
package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeFormField;

import java.util.ArrayList;
import java.util.List;

public class FormField {
    private final int providerIndex;
    private final Internal internal;
    private List<FormElement> formElements = new ArrayList<>();

    /** The field's link to the document's form parser. */
    public static final class Internal {
        private final NativeFormField nativeFormField;

        Internal(NativeFormField nativeFormField) { this.nativeFormField = nativeFormField; }
        public NativeFormField getNativeFormField() { return nativeFormField; }
    }

    public FormField(int providerIndex, NativeFormField nativeFormField) {
        this.providerIndex = providerIndex;
        this.internal = new Internal(nativeFormField);
    }

    public Internal getInternal() { return internal; }
    public int getProviderIndex() { return providerIndex; }
    public FormType getType() { return internal.nativeFormField.getType().toFormType(); }
    public String getFullyQualifiedName() { return internal.nativeFormField.getFQN(); }
    public List<Integer> getAnnotationObjectNumbers() { return internal.nativeFormField.getAnnotationObjectNumbers(); }
    public List<FormElement> getFormElements() { return formElements; }
    public void setFormElements(List<FormElement> formElements) { this.formElements = new ArrayList<>(formElements); }
}
