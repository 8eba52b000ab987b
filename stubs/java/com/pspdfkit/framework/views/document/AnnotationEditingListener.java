// Stand-in for the PDF SDK's com.pspdfkit.framework.views.document.AnnotationEditingListener (not rebuilt; members the project's files call).
package com.pspdfkit.framework.views.document;
import com.pspdfkit.annotations.Annotation;
public interface AnnotationEditingListener {
    void showAnnotationEditor(Annotation annotation, boolean enabled);
}
