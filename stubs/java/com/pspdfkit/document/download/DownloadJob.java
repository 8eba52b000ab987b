// Stand-in for the PDF SDK's com.pspdfkit.document.download.DownloadJob: downloads a file over HTTP on a background thread and reports progress, completion or failure on the main thread.
package com.pspdfkit.document.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadJob {
    public interface ProgressListener {
        void onProgress(Progress progress);
        void onComplete(File output);
        void onError(Throwable exception);
    }

    public static class ProgressListenerAdapter implements ProgressListener {
        @Override public void onProgress(Progress progress) { }
        @Override public void onComplete(File output) { }
        @Override public void onError(Throwable exception) { }
    }

    private final DownloadRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ProgressListener listener;
    private volatile boolean complete;
    private volatile Throwable error;
    private ProgressListener toldOutcome;

    private DownloadJob(DownloadRequest request) { this.request = request; }

    public static DownloadJob startDownload(DownloadRequest request) {
        DownloadJob job = new DownloadJob(request);
        Thread thread = new Thread(job::run, "DownloadJob");
        thread.setDaemon(true);
        thread.start();
        return job;
    }

    public File getOutputFile() { return request.outputFile; }
    public boolean isComplete() { return complete; }

    /** A listener set after the job ended is told the outcome at once. */
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
        mainHandler.post(this::deliverOutcome);
    }

    /** Main thread only: tells the current listener the outcome, once. */
    private void deliverOutcome() {
        ProgressListener l = listener;
        if (l == null || l == toldOutcome || (!complete && error == null)) return;
        toldOutcome = l;
        if (complete) l.onComplete(request.outputFile); else l.onError(error);
    }

    private void run() {
        File output = request.outputFile;
        try {
            if (output.exists() && !request.overwriteExisting) {
                finish(null);
                return;
            }
            File parent = output.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
            File target = request.useTemporaryOutputFile ? new File(output.getPath() + ".tmp") : output;
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + request.uri);
                long total = connection.getContentLengthLong();
                long received = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        received += n;
                        Progress progress = new Progress(received, total);
                        mainHandler.post(() -> {
                            ProgressListener l = listener;
                            if (l != null) l.onProgress(progress);
                        });
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (target != output && (output.exists() && !output.delete() || !target.renameTo(output))) {
                throw new IOException("Cannot move the download to " + output);
            }
            finish(null);
        } catch (Throwable t) {
            finish(t);
        }
    }

    private void finish(Throwable t) {
        if (t == null) complete = true; else error = t;
        mainHandler.post(this::deliverOutcome);
    }
}
