// Stand-in for the PDF SDK's com.pspdfkit.framework.DocumentTitleUtils (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import androidx.annotation.Nullable;
import com.pspdfkit.document.DocumentSource;

public final class DocumentTitleUtils {
    private DocumentTitleUtils() { }

    /** The source's own name: its data provider's title, else the file name of its Uri; null when it has none. */
    @Nullable public static String getTitle(@Nullable DocumentSource source) {
        if (source == null) return null;
        if (source.getDataProvider() != null) return source.getDataProvider().getTitle();
        return source.getFileUri() != null ? source.getFileUri().getLastPathSegment() : null;
    }
}
