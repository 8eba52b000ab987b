// Stand-in for the PDF SDK's com.pspdfkit.configuration.sharing.ShareFeatures (not rebuilt; members the project's files call).
package com.pspdfkit.configuration.sharing;

public enum ShareFeatures {
    DOCUMENT_SHARING, NOTE_EDITOR_CONTENT_SHARING;
}
