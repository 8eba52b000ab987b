/*
 * Fetches one PDF page file to a local path with a PSPDFKit download job when the file is not
 * there yet, then runs a callback.
 */
package com.synodor.android.psPdfKit;

import android.content.Context;
import android.net.Uri;

import com.synodor.android.util.FileUtils;
import com.pspdfkit.document.download.DownloadJob;
import com.pspdfkit.document.download.DownloadRequest;

import java.io.File;

public class Downloader {
    Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    public void downloadSingleFile(Context context, Uri outputFile, String resourceId, String fileId, int index, Runnable runnable) {
        File file = new File(outputFile.getPath());
        // FileUtils builds the remote path from the resource id, file id, page index and the fixed
        // "6".
        String filePathPdf = FileUtils.getFilePathPdf(resourceId, fileId, index, "6");

        // If the file already exists, the runnable runs at once on the calling thread.
        if (!file.exists()) {
            DownloadJob downloadJob = DownloadJob.startDownload(new DownloadRequest.Builder(context)
                    .uri(filePathPdf)
                    .outputFile(file)
                    .overwriteExisting(true)
                    .useTemporaryOutputFile(true)
                    .build());

            // Only onComplete is overridden, so on a failed download the runnable never runs.
            downloadJob.setProgressListener(new DownloadJob.ProgressListenerAdapter() {

                @Override
                public void onComplete(File output) {
                    super.onComplete(output);
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }
}
