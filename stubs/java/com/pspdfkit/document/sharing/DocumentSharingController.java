// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.DocumentSharingController.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

public interface DocumentSharingController {
    void onAttach(Context context);
    void onDetach();
    void cancelSharing();
    void onDocumentPrepared(Uri shareUri);
}
