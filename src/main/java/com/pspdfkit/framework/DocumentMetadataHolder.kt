package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeDocumentMetadata

/**
 * Base class for classes that contain metadata relevant to a document.
 */
internal abstract class DocumentMetadataHolder(
    document: InternalPdfDocument,
    private val readOnly: Boolean,
) {
    /**
     * Whether we have unsaved metadata changes.
     */
    private var unsavedChanges = false

    /** The underlying native peer for this metadata holder. Use this to pull relevant info about the document.  */
    private val metadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)

    /** A map representation of the document metadata.  */
    private val metadataMap: Map<String, String> = document.nativeDocument.metadata

    /**
     * The native metadata peer and the map are both fetched once, when the holder is constructed.
     */
    protected fun isReadOnly() = readOnly

    protected fun getMetadata() = metadata

    protected fun getMetadataMap() = metadataMap

    protected fun setUnsavedChanges(unsavedChanges: Boolean) {
        this.unsavedChanges = unsavedChanges
    }

    protected fun getUnsavedChanges() = unsavedChanges

    /**
     * Both this and clearUnsavedChanges lock on this instance, while the protected accessors take
     * no lock.
     */
    fun hasUnsavedChanges() = synchronized(this) { unsavedChanges }

    fun clearUnsavedChanges() = synchronized(this) { unsavedChanges = false }
}
