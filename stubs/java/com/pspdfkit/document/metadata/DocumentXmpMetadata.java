// Stand-in for the PDF SDK's com.pspdfkit.document.metadata.DocumentXmpMetadata.
package com.pspdfkit.document.metadata;

import com.pspdfkit.document.PdfValue;

public interface DocumentXmpMetadata {
    PdfValue get(String key, String xmlNamespace);
    void set(String key, String value, String namespace, String namespacePrefix);
}
