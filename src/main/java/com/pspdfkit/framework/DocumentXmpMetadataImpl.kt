/*
 * Reads and writes XMP metadata entries identified by key and XML namespace. Reads turn the native
 * record into a PdfValue: a single string becomes a string value, and a list of string maps
 * becomes a list of dictionary values. Writes throw when not writable, otherwise store a
 * single-value record under the instance lock and flag unsaved changes.
 */
package com.pspdfkit.framework

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord

internal class DocumentXmpMetadataImpl(
    document: InternalPdfDocument, isReadOnly: Boolean
) : DocumentMetadataHolder(document, isReadOnly), DocumentXmpMetadata {

    override fun get(key: String, xmlNamespace: String): PdfValue? {
        val nativeValue = metadata.getFromXMP(key, xmlNamespace, 0)
        return when {
            nativeValue == null -> null
            // A single value wins when a record carries both; a record with neither yields null.
            nativeValue.singleValue != null -> PdfValue(nativeValue.singleValue!!)
            nativeValue.multipleValues != null -> {
                val nativeValues = nativeValue.multipleValues!!
                val values = nativeValues.map { nativeMap ->
                    PdfValue(nativeMap.map { (k, v) -> k to PdfValue(v) }.toMap())
                }
                PdfValue(values)
            }
            else -> null
        }
    }

    override fun set(
            key: String,
            value: String?,
            namespace: String,
            namespacePrefix: String
    ) {
        if (!isWritable) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        return synchronized(this) {
            // Only single values are written; the multiple-values slot is always null.
            metadata.setInXMP(key, NativeXMPMetadataRecord(value, null), namespace, namespacePrefix, 0)
            unsavedChanges = true
        }
    }
}
