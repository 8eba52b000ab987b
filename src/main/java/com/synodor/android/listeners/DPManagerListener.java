/*
 * Reports the stages of an image change: upload start, uploaded, failed, aborted, thumbnail
 * generated, and the final file with its index.
 */
package com.synodor.android.listeners;

public interface DPManagerListener
{
    public void imageUploadStarted();
    public void imageUploaded();
    public void imageChangeFailed();
    public void imageChangeAborted();
    public void imageThumbGenerated();
    void imageUpdated(String socialProfileMediaOriginFile, int imageIndex);
}
