// Stand-in for the PDF SDK's native binding NativeFormManager: the engine's form parser; without the engine there are no fields.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public class NativeFormManager {
    public ArrayList<ArrayList<NativeFormField>> getFormFields() { return new ArrayList<>(); }
    public NativeTabOrder getTabOrderForProvider(int providerIndex) { return new NativeTabOrder(); }
}
