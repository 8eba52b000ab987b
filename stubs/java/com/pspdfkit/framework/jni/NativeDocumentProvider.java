// Stand-in for the PDF SDK's native binding NativeDocumentProvider: one data provider of an engine document.
package com.pspdfkit.framework.jni;

public interface NativeDocumentProvider {
}
