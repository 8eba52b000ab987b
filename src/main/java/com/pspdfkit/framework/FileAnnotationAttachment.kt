package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.document.files.EmbeddedFileSource
import com.pspdfkit.framework.jni.NativeFileResourceInformation
import com.pspdfkit.utils.PdfLog
import java.util.Date

/**
 * This object holds either a file resource or an embedded file source that can be attached to a FileAnnotation.
 */
class FileAnnotationAttachment
/**
 * Creates a new [FileAnnotationAttachment] for the given annotation.
 */
private constructor(private val annotation: FileAnnotation) : AttachableResource() {
    private var resource: FileResource? = null
    private var fileSource: EmbeddedFileSource? = null

    /**
     * Creates a new [FileAnnotationAttachment] with the given file source.
     */
    constructor(annotation: FileAnnotation, fileSource: EmbeddedFileSource) : this(annotation) {
        this.fileSource = fileSource
        this.setAttached(true)
        this.setDirty(true)
    }

    /**
     * Creates a new [FileAnnotationAttachment] with the given resource.
     */
    constructor(annotation: FileAnnotation, resourceId: String) : this(annotation) {
        // A resource id refers to an already stored file, so nothing is pending or dirty.
        resource = FileResource(annotation, resourceId)
    }

    /**
     * Returns the [FileResource] attached to this annotation, or `null` if no file is attached.
     */
    fun getResource(): FileResource? {
        if (resource != null) {
            // Prepare the resource before returning it.
            resource!!.prepare()
            return resource
        } else {
            return null
        }
    }

    override fun attach(): Boolean {
        // Returns false without changes unless the annotation is attached and this attachment is
        // pending.
        if (annotation.isAttached && this.isAttached()) {
            if (fileSource == null) {
                return false
            }

            val nativeAnnotation = annotation!!.getInternal().nativeAnnotation
            if (nativeAnnotation == null) {
                return false
            }

            val internalDocument = annotation.getInternal().internalDocument ?: return false

            // Now serialize the attachment.
            val dataProvider = fileSource!!.dataProvider
            val bufferProvider = DataProviderAdapter(dataProvider)
            // A size of -1 stands for unknown and is passed as null.
            val fileSize = if (fileSource!!.fileSize != -1L) fileSource!!.fileSize else null
            val information = NativeFileResourceInformation(fileSource!!.fileName, fileSize, null, fileSource!!.fileDescription,
                    Date())
            val resourceId = internalDocument.annotationProvider.nativeResourceManager!!.createFileResource(nativeAnnotation, bufferProvider, information)

            // This catches both null and empty ids. fileSource is kept, so a later attach can
            // retry.
            if (TextUtils.isEmpty(resourceId)) {
                PdfLog.e("PSPDFKit.Annotations", "Couldn't attach file to annotation.")
                return false
            } else {
                // The attach has been made. Let's set the resource attachment.
                resource = FileResource(annotation, resourceId)
            }

            // Make sure the attachment won't get attached again.
            fileSource = null
            // With fileSource cleared and the pending flag off, later attach calls return false.
            this.setAttached(false)

            return true
        }
        return false
    }
}
