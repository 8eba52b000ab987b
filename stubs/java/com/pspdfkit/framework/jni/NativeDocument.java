// Stand-in for the PDF SDK's native binding NativeDocument: the engine's document (never made here: opening a document stops at the licence check).
package com.pspdfkit.framework.jni;

import java.util.List;
import java.util.Map;

public interface NativeDocument {
    Map<String, String> getMetadata();
    List<NativeDocumentProvider> getDocumentProviders();
    void setJavascriptStatus(NativeDocumentJavaScriptStatus status);
}
