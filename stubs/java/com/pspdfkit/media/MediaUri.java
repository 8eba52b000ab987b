// Stand-in for the PDF SDK's com.pspdfkit.media.MediaUri: a link that may point to playable media.
package com.pspdfkit.media;

import android.net.Uri;

public class MediaUri {
    private final Uri uri;

    private MediaUri(Uri uri) { this.uri = uri; }

    public static MediaUri parse(String uri) { return new MediaUri(Uri.parse(uri)); }

    public boolean isVideoUri() {
        String path = uri.getPath();
        return path != null && path.toLowerCase().matches(".*\\.(mp4|webm|3gp|mkv|m4v)$");
    }
}
