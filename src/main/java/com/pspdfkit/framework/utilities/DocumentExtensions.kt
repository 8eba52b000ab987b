package com.pspdfkit.framework.utilities

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.framework.InternalPdfDocument

/**
 * Tries to cast the [PdfDocument] to the [InternalPdfDocument].
 *
 * @return An instance of [InternalPdfDocument].
 * @throws ClassCastException In case the cast is not successful.
 */
internal fun PdfDocument.toInternalDocument(): InternalPdfDocument {
    // A hard cast rather than as?, so a mismatch fails here instead of returning null.
    return (this as InternalPdfDocument)
}
