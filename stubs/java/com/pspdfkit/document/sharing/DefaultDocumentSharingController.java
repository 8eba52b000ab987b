// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.DefaultDocumentSharingController: hands a prepared document to a share intent.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class DefaultDocumentSharingController implements DocumentSharingController {
    private Context context;
    private final ShareAction shareAction;

    public DefaultDocumentSharingController(Context context) { this(context, ShareAction.SEND); }

    public DefaultDocumentSharingController(Context context, ShareAction shareAction) {
        this.context = context;
        this.shareAction = shareAction;
    }

    public Context getContext() { return context; }
    @Override public void onAttach(Context context) { this.context = context; }
    @Override public void onDetach() { context = null; }
    @Override public void cancelSharing() { }

    @Override public void onDocumentPrepared(Uri shareUri) {
        if (context == null) return;
        Intent intent = DocumentSharingIntentHelper.getShareIntent(context, shareAction, shareUri.getLastPathSegment());
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        context.startActivity(Intent.createChooser(intent, null));
    }

    protected void notifyNoApplicationFoundForSharing() {
        if (context != null) Toast.makeText(context, "No application found for sharing", Toast.LENGTH_SHORT).show();
    }
}
