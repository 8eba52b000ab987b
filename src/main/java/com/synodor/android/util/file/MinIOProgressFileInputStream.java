/*
 * Wraps another InputStream and reports upload progress through a FileProgressResult and a
 * FileUploadCallback. The constructor seeds the total and actual size from available() and sends a
 * first update with zero loaded. Each read variant adds the bytes returned to sentBytes, copies
 * that count into loaded and calls the callback. skip, available and close pass straight through
 * without changing the count.
 */
package com.synodor.android.util.file;

import com.synodor.android.listeners.FileUploadCallback;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.filetransfer.FileProgressResult;

public class MinIOProgressFileInputStream extends InputStream {
    /**
     * Running count of bytes returned by the read methods, which becomes the result's loaded
     * value.
     */
    long sentBytes = 0;
    long lastProgressTimestamp = 0;

    FileProgressResult mFileProgressResult;
    InputStream mInputStream;

    private final FileUploadCallback mCallback;

    public MinIOProgressFileInputStream(FileProgressResult fileProgressResult, InputStream inputStream, FileUploadCallback callback) throws IOException, NullPointerException {
        if (fileProgressResult == null || inputStream == null) {
            throw new NullPointerException("FileProgressResult or InputStream is Null");
        }

        this.mFileProgressResult = fileProgressResult;
        this.mInputStream = inputStream;

        this.mFileProgressResult.setLengthComputable(true);
        // Total and actual size both come from the wrapped stream's available() at construction
        // time.
        this.mFileProgressResult.setTotal(this.mInputStream.available());
        this.mFileProgressResult.setActualFileSize(this.mInputStream.available());
        this.mFileProgressResult.setLoaded(0);

        this.mCallback = callback;

        // The callback is used without a null check, so a null callback throws
        // NullPointerException here, after the result fields are set.
        this.mCallback.onProgressUpdate(this.mFileProgressResult);
    }

    @Override
    public int available() throws IOException {
        return this.mInputStream.available();
    }

    @Override
    public void close() throws IOException {
        this.mInputStream.close();
    }

    @Override
    public boolean markSupported() {
        // Returning false means callers keeping to the InputStream contract will not reset, so
        // bytes are not read and counted a second time.
        return false;
    }

    @Override
    public int read() throws IOException {
        int currentSize = this.mInputStream.read();
        // read() returns the byte value, so one byte is counted per successful read
        if (currentSize != -1) {
            this.sentBytes += 1;
        }

        // The update fires even at end of stream (-1), repeating the last count.
        this.mFileProgressResult.setLoaded(this.sentBytes);
        this.mCallback.onProgressUpdate(this.mFileProgressResult);

        return currentSize;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int currentSize = this.mInputStream.read(b);
        // End of stream (-1) and a zero-length read add nothing; reading 4096 then 1200 bytes
        // reports loaded 4096, then 5296.
        if (currentSize > 0) {
            this.sentBytes += currentSize;
        }

        this.mFileProgressResult.setLoaded(this.sentBytes);
        this.mCallback.onProgressUpdate(this.mFileProgressResult);

        return currentSize;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int currentSize = this.mInputStream.read(buffer, offset, length);
        if (currentSize > 0) {
            this.sentBytes += currentSize;
        }

        this.mFileProgressResult.setLoaded(this.sentBytes);
        this.mCallback.onProgressUpdate(this.mFileProgressResult);

        return currentSize;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not added to sentBytes, so loaded falls behind the stream position by
        // that amount.
        return this.mInputStream.skip(byteCount);
    }

}
