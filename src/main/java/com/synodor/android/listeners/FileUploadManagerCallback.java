/*
 * Reports each stage of a file's upload (start, progress, success, failure, abort), passing the
 * File concerned.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.file.File;

public interface FileUploadManagerCallback {
	public void onFileUploadAborted(File f);
	public void onProgressUpdate(File f);
	public void onUploadStart(File f);
	public void onFileUploaded(File f);
	public void onFileUploadFail(File f);

}
