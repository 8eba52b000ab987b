/*
 * Implements each of the six DPManagerListener methods with an empty body, so a listener can
 * extend it and override only the image events it handles.
 */
package com.synodor.android.listeners;

public class DPManagerListenerAdapter implements DPManagerListener {
	@Override public void imageUploadStarted() {

	}

	@Override public void imageUploaded() {

	}

	@Override public void imageChangeFailed() {

	}

	@Override public void imageChangeAborted() {

	}

	@Override public void imageThumbGenerated() {

	}

	@Override public void imageUpdated(String socialProfileMediaOriginFile,
			int imageIndex) {

	}
}
