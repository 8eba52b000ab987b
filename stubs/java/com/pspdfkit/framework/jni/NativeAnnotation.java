// Stand-in for the PDF SDK's native binding NativeAnnotation: a handle to an annotation inside the document engine, which this build does not have.
package com.pspdfkit.framework.jni;

public class NativeAnnotation {
    private final long identifier;

    public NativeAnnotation(long identifier) { this.identifier = identifier; }
    public long getIdentifier() { return identifier; }
    public Long getAnnotationId() { return identifier; }
}
