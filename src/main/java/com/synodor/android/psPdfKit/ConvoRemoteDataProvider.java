package com.synodor.android.psPdfKit;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.synodor.android.ui.gallery.GalleryFragment;
import com.pspdfkit.document.download.DownloadJob;
import com.pspdfkit.document.download.DownloadRequest;
import com.pspdfkit.document.download.Progress;
import com.pspdfkit.document.providers.InputStreamDataProvider;
import com.pspdfkit.document.providers.ProgressDataProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Gives PSPDFKit a PDF from the local file at mUri's path. If that file does not exist yet, it is
 * downloaded from mFilePath on first open.
 */
public class ConvoRemoteDataProvider extends InputStreamDataProvider implements ProgressDataProvider {

    private String mFilePath = "";
    private int mIndex = 0;
    /**
     * getSize reports this until the constructor replaces it with the length of an existing file.
     * It is updated again when a download finishes.
     */
    private long size = 1488200;
    private PublishSubject<Double> progressSubject = PublishSubject.create();
    private DownloadJob downloadJob;
    private Context mContext;
    private volatile CountDownLatch downloadLatch = new CountDownLatch(1);
    private GalleryFragment.PdfCompletionRunnable mOnCompleteRunnable;
    private Uri mUri;

    public ConvoRemoteDataProvider(Context context, String filePath, int index, Uri outputFile, GalleryFragment.PdfCompletionRunnable onCompleteRunnable) {
        mFilePath = filePath;
        mIndex = index;
        mContext = context;
        mUri = outputFile;
        mOnCompleteRunnable = onCompleteRunnable;

        // mUri must have a path, because every existence check uses it.
        File file = new File(mUri.getPath());
        if (file.exists()) {
            size = file.length();
        }
    }

    @Override
    protected InputStream openInputStream() throws Exception {
        // The download is started before the file check, so when the file is missing, downloadJob
        // is set for the fallback below.
        startDownloadIfNotRunning();
        if (!new File(mUri.getPath()).exists()) {
            downloadLatch.await();
        }
        File file = new File(mUri.getPath());
        if (file.exists()) {
            return new FileInputStream(file);
        } else {
            return new FileInputStream(downloadJob.getOutputFile());
        }
    }

    /**
     * Returns the progress of the data provider. Emits values from 0 to 1 while the file is
     * downloading, or completes immediately if the file is already available.
     */
    @NonNull
    @Override
    public Flowable<Double> observeProgress() {
        File file = new File(mUri.getPath());
        if (!file.exists()) {
            // LATEST keeps only the newest ratio when the consumer is slower than the progress
            // events.
            return progressSubject.toFlowable(BackpressureStrategy.LATEST);
        } else {
            return ProgressDataProvider.COMPLETE;
        }
    }

    public void startDownloadIfNotRunning() throws Exception {
        File file = new File(mUri.getPath());
        if (!file.exists()) {
            // At most one download runs per provider. A repeat call while one is running returns
            // without notifying mOnCompleteRunnable.
            if (downloadJob != null) {
                return;
            }
            downloadLatch = new CountDownLatch(1);
            downloadJob = DownloadJob.startDownload(
                    new DownloadRequest.Builder(mContext)
                            .uri(mFilePath)
                            .outputFile(file)
                            .overwriteExisting(false)
                            .useTemporaryOutputFile(true)
                            .build()
            );
            downloadJob.setProgressListener(new DownloadJob.ProgressListener() {
                @Override
                public void onProgress(@NonNull Progress progress) {
                    // This is the ratio of bytes received, e.g. 500000 of 2000000 bytes gives
                    // 0.25. With totalBytes at 0 the double division gives Infinity or NaN instead
                    // of throwing.
                    progressSubject.onNext((double) progress.bytesReceived / progress.totalBytes);
                }

                @Override
                public void onComplete(@NonNull File output) {
                    size = output.length();
                    // The progress stream completes before the page listener is notified.
                    progressSubject.onComplete();
                    if (mOnCompleteRunnable != null)
                        mOnCompleteRunnable.onPageLoadComplete(mIndex);
                    downloadLatch.countDown();
                }

                @Override
                public void onError(Throwable exception) {
                    // Clearing the job lets the next open start a fresh download.
                    downloadJob = null;
                    exception.printStackTrace();
                    downloadLatch.countDown();
                }
            });
        } else {
            // An existing file counts as loaded at once, so the listener still fires for this
            // page.
            if (mOnCompleteRunnable != null)
                mOnCompleteRunnable.onPageLoadComplete(mIndex);
        }
    }

    /**
     * @return an empty title.
     */
    @NonNull
    @Override
    public String getTitle() {
        return "";
    }

    /**
     * @return the size of the document in bytes.
     */
    @Override
    public long getSize() {
        return size;
    }

    /**
     * @return the unique identifier of the document.
     */
    @NonNull
    @Override
    public String getUid() {
        // The page's remote path names the document and the page, so each page of each PDF has its
        // own identifier.
        return mFilePath;
    }

    /**
     * Call to check if data is provided.
     *
     * @return True if data is provided.
     */
    public boolean isDataProvided() {
        // True once the job has finished or the file is on disk.
        return (downloadJob != null && downloadJob.isComplete()) || new File(mUri.getPath()).exists();
    }

    public void setmOnCompleteRunnable(GalleryFragment.PdfCompletionRunnable mOnCompleteRunnable) {
        this.mOnCompleteRunnable = mOnCompleteRunnable;
    }
}
