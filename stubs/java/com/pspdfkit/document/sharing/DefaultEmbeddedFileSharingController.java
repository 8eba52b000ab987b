// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController.
package com.pspdfkit.document.sharing;

import android.content.Context;

public class DefaultEmbeddedFileSharingController extends DefaultDocumentSharingController {
    public DefaultEmbeddedFileSharingController(Context context, ShareTarget shareTarget) { super(context, shareTarget.getShareAction()); }
    public DefaultEmbeddedFileSharingController(Context context, ShareAction shareAction) { super(context, shareAction); }
}
