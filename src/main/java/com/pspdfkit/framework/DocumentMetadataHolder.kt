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
    protected var unsavedChanges = false

    /** The underlying native peer for this metadata holder. Use this to pull relevant info about the document.  */
    @get:JvmName("getNativeMetadata")
    protected val metadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)

    /** A map representation of the document metadata.  */
    protected val metadataMap: MutableMap<String, String> = document.nativeDocument.metadata

    /**
     * The native metadata peer and the map are both fetched once, when the holder is constructed.
     */
    protected val isWritable get() = !readOnly

    /**
     * Both this and clearUnsavedChanges lock on this instance, while the protected accessors take
     * no lock.
     */
    fun hasUnsavedChanges() = synchronized(this) { unsavedChanges }

    fun clearUnsavedChanges() = synchronized(this) { unsavedChanges = false }
}
