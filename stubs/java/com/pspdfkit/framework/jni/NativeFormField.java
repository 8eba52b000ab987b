// Stand-in for the PDF SDK's native binding NativeFormField: a form field as the engine's form parser describes it.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.List;

public class NativeFormField {
    private final NativeFormType type;
    private final String fqn;
    private final List<Integer> annotationObjectNumbers;

    public NativeFormField(NativeFormType type, String fqn, List<Integer> annotationObjectNumbers) {
        this.type = type;
        this.fqn = fqn;
        this.annotationObjectNumbers = annotationObjectNumbers;
    }
    public NativeFormType getType() { return type; }
    public String getFQN() { return fqn; }
    public List<Integer> getAnnotationObjectNumbers() { return new ArrayList<>(annotationObjectNumbers); }
    public Integer getPageForAnnotation(int objectNumber) { return null; }
}
