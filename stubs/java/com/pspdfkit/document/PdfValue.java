// Stand-in for the PDF SDK's com.pspdfkit.document.PdfValue: a value of a PDF dictionary.
package com.pspdfkit.document;

import java.util.List;
import java.util.Map;

public class PdfValue {
    private final Object value;

    public PdfValue(String value) { this.value = value; }
    public PdfValue(List<PdfValue> value) { this.value = value; }
    public PdfValue(Map<String, PdfValue> value) { this.value = value; }
    public Object getValue() { return value; }
    public String getString() { return value instanceof String ? (String) value : null; }
}
