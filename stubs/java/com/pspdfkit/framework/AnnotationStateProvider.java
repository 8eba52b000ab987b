// Stand-in for the PDF SDK's internal AnnotationStateProvider: the viewer's source of annotation tool state (the PdfFragment).
package com.pspdfkit.framework;

public interface AnnotationStateProvider {
}
