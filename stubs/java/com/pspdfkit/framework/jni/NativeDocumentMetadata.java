// Stand-in for the PDF SDK's native binding NativeDocumentMetadata: the engine's metadata store for a document, kept in memory here.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeDocumentMetadata {
    private final Map<String, String> pdf = new HashMap<>();
    private final Map<String, NativeXMPMetadataRecord> xmp = new HashMap<>();

    public static NativeDocumentMetadata create(NativeDocument document) {
        NativeDocumentMetadata metadata = new NativeDocumentMetadata();
        if (document != null && document.getMetadata() != null) metadata.pdf.putAll(document.getMetadata());
        return metadata;
    }

    public String getFromPDF(String key, int providerIndex) { return pdf.get(key); }
    public void setInPDF(String key, String value, int providerIndex) { if (value == null) pdf.remove(key); else pdf.put(key, value); }
    public List<String> getTopLevelKeysFromPDF(int providerIndex) { return new ArrayList<>(pdf.keySet()); }
    public NativeXMPMetadataRecord getFromXMP(String key, String namespace, int providerIndex) { return xmp.get(namespace + key); }
    public void setInXMP(String key, NativeXMPMetadataRecord record, String namespace, String prefix, int providerIndex) { xmp.put(namespace + key, record); }
}
