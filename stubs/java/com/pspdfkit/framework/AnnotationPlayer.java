// Stand-in for the PDF SDK's com.pspdfkit.framework.AnnotationPlayer (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

public class AnnotationPlayer {
    public com.pspdfkit.annotations.Annotation getAnnotation() { return null; }
    public boolean isPlaying() { return false; }
    public void setActive(boolean enabled) { }
}
