// Stand-in for the PDF SDK's com.pspdfkit.document.download.Progress: bytes received so far out of the total.
package com.pspdfkit.document.download;

public class Progress {
    public final long bytesReceived;
    public final long totalBytes;

    public Progress(long bytesReceived, long totalBytes) {
        this.bytesReceived = bytesReceived;
        this.totalBytes = totalBytes;
    }
}
