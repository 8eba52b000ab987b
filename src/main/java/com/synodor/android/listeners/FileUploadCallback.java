/*
 * Receives a file upload's final result and its progress updates, using Cordova file-transfer
 * result types.
 */
package com.synodor.android.listeners;

import org.apache.cordova.filetransfer.FileProgressResult;
import org.apache.cordova.filetransfer.FileUploadResult;

public interface FileUploadCallback
{
    void onUploadResult(FileUploadResult result);

    void onProgressUpdate(FileProgressResult progress);

}
