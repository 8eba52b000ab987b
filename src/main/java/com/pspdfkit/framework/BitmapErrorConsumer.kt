package com.pspdfkit.framework

import com.pspdfkit.utils.PdfLog
import io.reactivex.functions.Consumer

/**
 * RX error handler for image decoding errors.
 */
internal object BitmapErrorConsumer : Consumer<Throwable> {

    /**
     * Handles image decoding error.
     *
     * @param throwable Thrown error by image decoder.
     */
    override fun accept(throwable: Throwable) {
        // Decoding errors are only logged. setBitmap is not called, so the button keeps its
        // previous icon.
        PdfLog.e("PSPDFKit.JavaScript", throwable, "Can't import button icon: Bitmap decoding failed.")
    }
}
