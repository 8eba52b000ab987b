// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.DocumentSharingIntentHelper: builds share intents.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public final class DocumentSharingIntentHelper {
    private DocumentSharingIntentHelper() { }

    public static Intent getShareTextIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public static Intent getShareIntent(Context context, ShareAction shareAction, String fileName) {
        String extension = fileName == null ? null : MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(shareAction == ShareAction.VIEW ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
        intent.setType(mime == null ? "application/octet-stream" : mime);
        return intent;
    }

    /** Keeps the mail apps: those that answer a mailto: intent. */
    public static List<Intent> queryMailToActivities(Context context, Intent intent) {
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            intents.add(new Intent(intent).setPackage(info.activityInfo.packageName));
        }
        return intents;
    }

    public static Intent createChooser(List<Intent> intents, String title) {
        if (intents.isEmpty()) return null;
        Intent chooser = Intent.createChooser(intents.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));
        return chooser;
    }
}
