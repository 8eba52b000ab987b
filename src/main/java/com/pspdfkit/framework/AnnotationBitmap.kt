package com.pspdfkit.framework

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.framework.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.ceil

/**
 * Annotation bitmap holder, Can be either set directly as a bitmap or an existing image resource identifier.
 */
open class AnnotationBitmap : AttachableResource {
    val annotation: Annotation

    /**
     * JPEG compressed bitmap.
     */
    var compressedBitmap: ByteArray? = null
        set

    /**
     * Image resource id of the annotation.
     */
    var imageResourceId: String? = null
        set

    /**
     * Bitmap set directly on this holder.
     */
    var bitmap: Bitmap? = null
        set

    constructor(annotation: Annotation) {
        this.annotation = annotation
    }

    /**
     * New image data is pending until attach() stores it natively, so the holder is also marked
     * dirty.
     */
    constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation) {
        this.compressedBitmap = compressedBitmap
        this.setAttached(true)
        this.setDirty(true)
    }

    constructor(annotation: Annotation, bitmap: Bitmap) : this(annotation) {
        this.bitmap = bitmap
        this.setAttached(true)
        this.setDirty(true)
    }

    /**
     * The image already exists as a native resource, so nothing is pending or dirty.
     */
    constructor(annotation: Annotation, imageResourceId: String) : this(annotation) {
        this.imageResourceId = imageResourceId
    }

    /**
     * Compress bitmap to compressedBitmap.
     */
    protected fun compressBitmap(): ByteArray? {
        if (bitmap == null && compressedBitmap == null) {
            return null
        }
        // Compression runs only once, and later calls return the cached bytes. bitmap is non-null
        // here because the earlier check returned when both were null.
        if (compressedBitmap == null) {
            val outputStream = ByteArrayOutputStream()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 99, outputStream)
            compressedBitmap = outputStream.toByteArray()
        }
        return compressedBitmap
    }

    /**
     * Returns true if an image was set for this attachment.
     */
    open fun hasImage(): Boolean {
        if (bitmap == null && compressedBitmap == null) {
            // With no local image, an id only counts if the native resource manager still returns
            // information for it.
            if (imageResourceId != null && annotation!!.isAttached && annotation!!.getInternal().nativeAnnotation != null) {
                return annotation!!.getInternal().nativeResourceManager!!.getImageInformation(annotation.getInternal().nativeAnnotation, imageResourceId!!) != null
            }
            return false
        }
        return true
    }

    /**
     * Render a bitmap from the image resource.
     *
     * @return The rendered [Bitmap] or null if the image is not available.
     */
    fun renderBitmap(): Bitmap? {

        // There is an image set directly, so we should just return that as the rendered bitmap.
        if (this.bitmap != null) {
            return this.bitmap
        }

        // Compressed image data set directly is decoded for rendering.
        val compressed = this.compressedBitmap
        if (compressed != null) {
            return BitmapFactory.decodeByteArray(compressed, 0, compressed.size)
        }

        // Retrieve the bitmap for the image resource ID.
        val nativeAnnotation = annotation!!.getInternal().nativeAnnotation
        if (imageResourceId != null && annotation!!.isAttached && nativeAnnotation != null) {
            val imageInformation = annotation.getInternal().nativeResourceManager!!.getImageInformation(nativeAnnotation, imageResourceId!!) ?: return null
            var imageSize = imageInformation.originalSize
            if (imageSize == null) {
                // Without an original size, the rect size is used. abs keeps inverted rects from
                // giving negative sizes.
                imageSize = Size(Math.abs(imageInformation.rect.width()), Math.abs(imageInformation.rect.height()))
            }
            // Fractional sizes are rounded up, so 10.2 x 4.5 becomes an 11 x 5 bitmap.
            val bitmap = Bitmap.createBitmap(ceil(imageSize.width).toInt(), ceil(imageSize.height).toInt(), Bitmap.Config.ARGB_8888)
            val status = annotation.getInternal().nativeResourceManager!!.getImageResource(nativeAnnotation, imageResourceId!!, bitmap)
            if (status.hasError) {
                PdfLog.e("PSPDFKit.Annotations", "Couldn't retrieve annotation bitmap: %s", status.errorString)
                return null
            }
            return bitmap
        }
        return null
    }

    /**
     * Attach to annotation.
     */
    override fun attach(): Boolean {
        val nativeAnnotation = annotation!!.getInternal().nativeAnnotation
        // Needs a native annotation and a pending holder; otherwise nothing changes and false is
        // returned.
        if (annotation.isAttached && nativeAnnotation != null && this.isAttached()) {
            val compressedBitmap = compressBitmap() ?: return false
            val byteArrayStream = DataProviderAdapter(ByteArrayDataProvider(compressedBitmap))
            val nativeResourceManager = annotation.getInternal().nativeResourceManager
            nativeResourceManager!!.setImageResource(nativeAnnotation, null, null, NativeImageScaleMode.SCALE_TO_FILL, byteArrayStream)
            // The new id is not returned by setImageResource, so it is looked up afterwards.
            imageResourceId = annotation.getInternal().nativeResourceManager!!.findImageResource(nativeAnnotation)
            if (imageResourceId != null && !imageResourceId!!.isEmpty()) {
                // Local copies are dropped only once a non-empty id exists. On failure they stay,
                // so a later attach can retry.
                this.setAttached(false)
                bitmap = null
                this.compressedBitmap = null
                return true
            } else {
                PdfLog.e("PSPDFKit.Annotations", "Couldn't set annotation bitmap")
            }
        }
        return false
    }

    companion object {

        /**
         * JPEG MIME type.
         */
        const val MIME_TYPE_JPEG = "image/jpeg"
    }
}
