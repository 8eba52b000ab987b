// Stand-in for the PDF SDK's com.pspdfkit.document.download.DownloadRequest: what to download and where to put it.
package com.pspdfkit.document.download;

import android.content.Context;

import java.io.File;

public class DownloadRequest {
    final Context context;
    final String uri;
    final File outputFile;
    final boolean overwriteExisting;
    final boolean useTemporaryOutputFile;

    private DownloadRequest(Builder builder) {
        context = builder.context;
        uri = builder.uri;
        outputFile = builder.outputFile;
        overwriteExisting = builder.overwriteExisting;
        useTemporaryOutputFile = builder.useTemporaryOutputFile;
    }

    public static class Builder {
        private final Context context;
        private String uri;
        private File outputFile;
        private boolean overwriteExisting;
        private boolean useTemporaryOutputFile;

        public Builder(Context context) { this.context = context.getApplicationContext(); }
        public Builder uri(String uri) { this.uri = uri; return this; }
        public Builder outputFile(File outputFile) { this.outputFile = outputFile; return this; }
        public Builder overwriteExisting(boolean overwrite) { this.overwriteExisting = overwrite; return this; }
        public Builder useTemporaryOutputFile(boolean useTemporary) { this.useTemporaryOutputFile = useTemporary; return this; }

        public DownloadRequest build() {
            if (uri == null || outputFile == null) throw new IllegalStateException("A download needs a uri and an output file.");
            return new DownloadRequest(this);
        }
    }
}
