/*
 * Reports file-picker events: a file selected or updated, the selection dismissed, the file limit
 * reached, and the selection dialog shown or dismissed.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.file.File;

public interface FileSelectionManagerCallback {
	public void onFileSelected(File file);
	public void onFileUpdated(File file);
	public void onFileSelectionDismissed();
	public void onFilesLimitReached();
	public void onSelectionDialogDismissed();
	public void onSelectionDialogShown();
}
