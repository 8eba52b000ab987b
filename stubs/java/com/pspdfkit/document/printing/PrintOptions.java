// Stand-in for the PDF SDK's com.pspdfkit.document.printing.PrintOptions.
package com.pspdfkit.document.printing;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;

import java.util.List;

public class PrintOptions {
    private final boolean printAnnotations;
    private final List<Range> pages;

    public PrintOptions(boolean printAnnotations, List<Range> pages) {
        this.printAnnotations = printAnnotations;
        this.pages = pages;
    }
    public List<Range> getPages() { return pages; }
    public AnnotationProcessingMode getAnnotationProcessingMode() {
        return printAnnotations ? AnnotationProcessingMode.FLATTEN : AnnotationProcessingMode.DELETE;
    }
}
