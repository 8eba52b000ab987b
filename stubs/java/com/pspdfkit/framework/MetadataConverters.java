// Stand-in for the PDF SDK's com.pspdfkit.framework.MetadataConverters (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import androidx.annotation.Nullable;
import com.pspdfkit.document.PdfValue;

/** The in-memory metadata store of the stand-in keeps PDF values as strings. */
public final class MetadataConverters {
    private MetadataConverters() { }

    @Nullable public static PdfValue nativeToPdfValue(@Nullable String nativeValue) {
        return nativeValue == null ? null : new PdfValue(nativeValue);
    }

    @Nullable public static String pdfValueToNative(@Nullable PdfValue value) {
        return value == null ? null : value.getString();
    }
}
