// Stand-in for the PDF SDK's com.pspdfkit.framework.AnnotationViewInterface (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

public interface AnnotationViewInterface {
    void recycle();
}
