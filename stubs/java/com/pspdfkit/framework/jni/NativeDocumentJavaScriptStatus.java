// Stand-in for the PDF SDK's native binding NativeDocumentJavaScriptStatus.
package com.pspdfkit.framework.jni;

public enum NativeDocumentJavaScriptStatus {
    ENABLED, ENABLED_QUIET_MODE, DISABLED
}
