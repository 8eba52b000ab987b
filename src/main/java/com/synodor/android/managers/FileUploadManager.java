/*
 * Queues local files for upload one at a time, then asks the server to convert each uploaded or
 * URL file and polls until conversion ends, reporting progress, success, failure and aborts to
 * registered listeners. Upload results from FileUploader are posted to the main thread. Conversion
 * requests go out on a background HandlerThread, and a Timer posts a status poll to the main
 * thread every three seconds. After a successful upload a file moves from uploadingFiles into
 * convertingFiles and convertingFilesMap, which is keyed by original name; it leaves both when the
 * server reports success. Progress is one float gauge: uploads fill it up to
 * UPLOAD_PROGRESS_RATIO, and conversion moves it toward 1. destroy() nulls the listener set, which
 * uploadNextInQueue and most callbacks check as the shut-down marker.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.FileUploadCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.synodor.android.model.file.FileConversionResponse;
import com.synodor.android.model.file.FileConversionStatusResponse;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.file.FileUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.filetransfer.FileProgressResult;
import org.apache.cordova.filetransfer.FileUploadResult;

public class FileUploadManager {
	
	// Some constants
	public static final float CONVERT_PROGRESS_RATIO = 1.0f - 0.9f;
	/**
	 * Evaluates to 0.9f because 1.0f / 10 is float division, so uploads fill the gauge from 0 to
	 * 0.9 and leave the top tenth for conversion.
	 */
	public static final float UPLOAD_PROGRESS_RATIO = 1.0f - 1.0f / 10;
	/**
	 * A failed upload is re-enqueued while its retry count is below this, so a file gets five
	 * retries after its first attempt before StatusUploadError is reported.
	 */
	private static final int UPLOAD_RETRY_COUNT = 5;
	private static final String LOG_TAG = FileUploadManager.class.getSimpleName();
	/**
	 * Evaluates to 25; with the 3000 ms poll period a file may stay CONVERTING for about 25 polls,
	 * roughly 75 seconds, before it is failed with StatusConversionError.
	 */
	private static final int CONVERSION_STATUS_CHECK_COUNT = 75 / 3;
	private static final String BOX = "BOX";
	private static final String S3 = "s3";
	private static final String DROPBOX = "DROPBOX";
	private static final String GOOGLE_DRIVE = "GOOGLE_DRIVE";
	private static final String LOCAL = "LOCAL";
	
	/**
	 * Upload queue in insertion order; uploadNextInQueue starts the first entry in StatusWaiting,
	 * so entries in other states stay listed but are skipped.
	 */
	private List<File> uploadingFiles;
	/**
	 * Files handed to the server for conversion; the timer polls each one that has a server file
	 * id and is not in StatusConversionError.
	 */
	private List<File> convertingFiles;
	/**
	 * Becomes null in destroy(), which is how most paths detect a destroyed manager.
	 */
	private Set<FileUploadManagerCallback> fileUploadManagerCallbacks;
	
	/**
	 * Bound to the background HandlerThread's looper; conversion and status requests are posted
	 * here so they leave the main thread.
	 */
	private Handler handler;
	/**
	 * Upload results and status polls run on this main-thread handler, so the queue changes they
	 * make happen on one thread.
	 */
	private final Handler mainHandler;
	private Timer timer;
	
	// Holds the current file that is being uploaded
	private File currentlyUploadingFile = null, currentlyConvertingFile = null;
	
	// When there are multiple files in the upload queue, this variable indicates the progress of the upload files other than the currently uploading file
	private float prevUploadProgress = 0;
	private float currentlyUploadProgressWRTPrev = 0; // Holds the currently uploading file's progress with respect to prevUploadProgress
	
	private FileUploader fileUploader;

	private FileUploadCallback fileUploadCallback = new FileUploadCallback() {
		
		@Override
		public void onUploadResult(FileUploadResult r) {
			// Ignore results that do not belong to the file currently being uploaded
			if (fileUploadManagerCallbacks == null || currentlyUploadingFile == null
					|| !currentlyUploadingFile.getFileNameId().equals(r.getObjectId()))
				return;
			
			// True when the uploader reports a connection error. The file then goes back to
			// StatusWaiting and the queue is not advanced, so the connectivity listener resumes it
			// when the network returns.
			final boolean noNetworkError = (r.getResponseCode()==FileUploader.CONNECTION_ERR);
			
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (noNetworkError) {
						currentlyUploadingFile.setLocalStatus(Status.StatusWaiting);
					}
					else if (r.getResponseCode()==FileUploader.FILE_NOT_FOUND_ERR
							|| r.getResponseCode()==FileUploader.INVALID_URL_ERR
							|| r.getResponseCode()==FileUploader.NOT_MODIFIED_ERR) {
						// Upload failed
						if (currentlyUploadingFile.getUploadRetryCount() < UPLOAD_RETRY_COUNT) {
							// Do some retries
							uploadFile(currentlyUploadingFile, true);
						} else if (fileUploadManagerCallbacks != null) {
							// Reached once the retry count hits 5. On earlier failures
							// uploadFile(..., true) marks the file Waiting without re-adding it.
							// uploadNextInQueue returns at once because currentlyUploadingFile is
							// still set, and the call below picks the file up again after it is
							// cleared. Here the file stays queued with StatusUploadError until
							// retryFileUpload sets it back to Waiting.
							currentlyUploadingFile.setLocalStatus(Status.StatusUploadError);
							for (FileUploadManagerCallback listener : fileUploadManagerCallbacks) {
								listener.onFileUploadFail(currentlyUploadingFile);
							}
						}
					} else {
						// abortFileUpload already removed the aborted file from uploadingFiles, so
						// only listeners are told here.
						if (fileUploadManagerCallbacks != null && r.getResponseCode()==FileUploader.ABORTED_ERR ) {
						
							// Upload Aborted
							for(FileUploadManagerCallback listener : fileUploadManagerCallbacks) {
								listener.onFileUploadAborted(currentlyUploadingFile);
							}
							
						} else if (fileUploadManagerCallbacks != null && (currentlyUploadingFile.isProfilePic() || currentlyUploadingFile.isMarkupFile())) {
							
							// Profile pictures and markup files skip server conversion, so a
							// finished upload is their final step.
							currentlyUploadingFile.setLocalStatus(Status.StatusSuccess);
							uploadingFiles.remove(currentlyUploadingFile);
							for (FileUploadManagerCallback listener : fileUploadManagerCallbacks) {
								listener.onFileUploaded(currentlyUploadingFile);
							}
						} else {
							// Every other successful upload moves to the conversion stage. The
							// timer's status polls take over once the conversion reply supplies a
							// file id.
							currentlyUploadingFile.setLocalStatus(Status.StatusConverting);
							uploadingFiles.remove(currentlyUploadingFile);
			    			if (!convertingFiles.contains(currentlyUploadingFile))
			    				convertingFiles.add(currentlyUploadingFile);
							sendConversionCall(currentlyUploadingFile);
							currentlyConvertingFile = currentlyUploadingFile;
						}
					}
					
					// Cleared in every case so uploadNextInQueue can start another file; after a
					// connection error the queue stays paused until connectivity returns.
					currentlyUploadingFile = null;
					
					if (! noNetworkError) {
						// Each new upload starts the gauge base from zero again.
						currentlyUploadProgressWRTPrev = prevUploadProgress = 0;
						uploadNextInQueue();
					}
				}
			};
			// Posted so that queue and status changes happen on the main thread, the same thread
			// that runs the status polls.
			mainHandler.post(run);
		}
		
		@Override
		public void onProgressUpdate(final FileProgressResult result) {
			// Example: 50 of 100 bytes with prevUploadProgress 0 gives 0.5 * 0.9 = 0.45. After a
			// network resume with prevUploadProgress 0.45, the same halfway point gives 0.45 + 0.5
			// * (0.9 - 0.45) = 0.675, so the bar does not move backwards.
			float progressOfCurrentUpload = (float)result.getLoaded()/result.getTotal() * (UPLOAD_PROGRESS_RATIO - prevUploadProgress); //Growth is proportional to the top portion of the gauge
			final float progress = prevUploadProgress + progressOfCurrentUpload;
			// Stored so the connectivity listener can fold this partial progress into
			// prevUploadProgress after the connection drops.
			currentlyUploadProgressWRTPrev = progressOfCurrentUpload;
			
			final File uploadingFile = currentlyUploadingFile;
			// Progress events that arrive after the current file was cleared are dropped.
			if (uploadingFile == null) {
				return;
			}
			// The uploader reports the real byte count, which replaces the stored size when the
			// two differ.
			if (uploadingFile.getSize() != result.getActualFileSize()) {
				uploadingFile.setSize(result.getActualFileSize());
			}
			uploadingFile.setUploadedSize(result.getLoaded());
			uploadingFile.setUploadProgress(progress);
			// Listeners are notified on the UI thread, and currentlyUploadingFile is read again
			// there because a result may have cleared it in the meantime.
			ConvoMain.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fileUploadManagerCallbacks != null) {
						for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
							if (currentlyUploadingFile != null) {
								callback.onProgressUpdate(currentlyUploadingFile);
							}	
						}
					}
				}
			});
		}
	};
	private Context context;
	/**
	 * Local lifecycle of a file: Waiting, Uploading, Converting, then Success, with UploadError
	 * and ConversionError as failure states that retryFileUpload can leave.
	 */
	public static enum Status {
		StatusWaiting,
		StatusUploading,
		StatusConverting,
		StatusSuccess,
		StatusBusy,
		StatusUploadError, // When the upload has failed
		StatusConversionError,
		StatusDownloadAtServer,
		StatusError
	};
	
	//Variables for file conversion
	private Map<String, File> convertingFilesMap;
	/**
	 * Handles the reply to a conversion request; the file id it sets makes the file eligible for
	 * status polling.
	 */
	private ServerResponseReceiver.Receiver<FileConversionResponse> receiver;
	/**
	 * Handles the periodic status replies for the comma-separated ids that the timer sends.
	 */
	private ServerResponseReceiver.Receiver<FileConversionStatusResponse> receiverStatus;
	
	/**
	 * Sets up the queues, the background and main handlers, both server receivers, the
	 * three-second status timer, and a connectivity listener that resumes the queue.
	 */
	public FileUploadManager(final Context context, NetworkConnectivityManager connectivityManager) {
		this.context = context;
		fileUploadManagerCallbacks = new HashSet<FileUploadManagerCallback>();
		uploadingFiles = new ArrayList<File>();
		convertingFiles = new ArrayList<File>();
		
		// HandlerThread for UploadFileManager operations
		HandlerThread thread = new HandlerThread("FileUploadManager.Handler", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper() can return its looper.
		thread.start();
		handler = new Handler(thread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		
		// Do the upload
		fileUploader = new FileUploader();
		
		//Files under conversion - maintained as hash map
		convertingFilesMap = new HashMap<String, File>();
		
		//Implement the conversion receiver for handling the responses
		receiver = new ServerResponseReceiver.Receiver<FileConversionResponse>() {
			
			@Override
			public void onReceiveResultSuccess(FileConversionResponse result, ConvoObject mExtras) {
				// The file is matched by original name, using the entry that sendConversionCall
				// put in the map just before sending the request.
				File file = convertingFilesMap.get(result.getConversionFile().getOriginalName());
				if (file != null) {
					// Setting the server file id lets the timer include this file in its next
					// status poll.
					file.setFileId(result.getConversionFile().getFileId());
					file.setStatus(result.getConversionFile().getStatus());
					file.setFileFormat(result.getConversionFile().getFileFormat());
				}
			}
			
			@Override
			public void onReceiveResultProgress(int progress, int max) {
				
			}
			
			@Override
			public void onReceiveResultFailure(String message, String reason, ConvoObject mExtras,
					int errorCode) {
				
				// Files are failed only while the network is up; with it down they keep their
				// state. Every file in convertingFiles is failed, not just the one in the request.
				if (FileUploadManager.this.context != null && NetworkConnectivityManager.isNetworkAvailable(FileUploadManager.this.context) && fileUploadManagerCallbacks != null) {
					for (File file : convertingFiles) {
						file.setLocalStatus(Status.StatusConversionError);
						for (FileUploadManagerCallback listener : fileUploadManagerCallbacks) {
							listener.onFileUploadFail(file);
						}
					}
				}
			}
		};
		
		//Implement the conversion status receiver for handling the periodic conversion status responses
		receiverStatus = new ServerResponseReceiver.Receiver<FileConversionStatusResponse>() {
						
			@Override
			public void onReceiveResultSuccess(FileConversionStatusResponse result, ConvoObject mExtras) {
				if (fileUploadManagerCallbacks != null) {
					// Cleared first so the next timer tick may send a new poll.
					conversionStatusRequestSent = false;
					
					//There might be multiple files converted here
					for (ConvoFile convoFile : result.getConversionFiles()) {
						if ("CONVERTING".equals(convoFile.getStatus())) {
							
							File file = convertingFilesMap.get(convoFile.getOriginalName());
							if (file != null) {
								if (file.getConversionStatusCheckCount() < CONVERSION_STATUS_CHECK_COUNT) {
									if (file.getUploadProgress() < 1) {
										// Each poll moves progress a third of the remaining way to
										// 1. From 0.9 it goes to about 0.933 and then 0.956, so it
										// only reaches 1 when success sets it.
										float upProgress = (float) ((1 - file.getUploadProgress()) / 3.0);
										file.setUploadProgress(file.getUploadProgress() + upProgress);
									}
									for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
										callback.onProgressUpdate(file);
									}
								} else {
									// After 25 polls the file is failed, and its count is reset so
									// a later retry starts with a fresh budget.
									file.setLocalStatus(Status.StatusConversionError);
									file.setConversionStatusCheckCount(0);
									for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
										 callback.onFileUploadFail(file);
									}
								}
							}							
						}
					}
					
					ConvoFile file = result.getConversionFile();
					// An ERROR whose status message starts with 3004 before a colon is handled the
					// same as SUCCESS.
					if ("SUCCESS".equals(file.getStatus()) || ("ERROR".equals(file.getStatus()) && file.getStatusMessage().split(":")[0].equals("3004"))) {
						File localFile = convertingFilesMap.get(file.getOriginalName());
						if (localFile != null) {
							localFile.setLocalStatus(Status.StatusSuccess);
							localFile.setUploadProgress(1);
							localFile.setFormat(file.getFileFormat());
							localFile.setThumbnailName(file.getThumbnailName());
							localFile.setFileId(file.getFileId());
							localFile.setItemId(file.getItemId());
							localFile.setType(file.getType());
							localFile.setPreviewName(file.getPreviewName());
							localFile.setSize(file.getSize());
							localFile.setWidth(file.getWidth());
							localFile.setHeight(file.getHeight());
							localFile.setNoOfPages(file.getNoOfPages());
							localFile.setNoOfTries(file.getNoOfTries());
							localFile.setStatus(file.getStatus());
							localFile.setVer(file.getVer());
							localFile.setAppInstanceId(file.getAppInstanceId());
							localFile.setAvailablePreviews(file.getAvailablePreviews());
							localFile.setIsMobilePreviewAvailable(file.isMobilePreviewAvailable());
							localFile.setIsWebPreviewAvailable(file.isWebPreviewAvailable());
							localFile.setIsTabletPreviewAvailable(file.isTabletPreviewAvailable());
							// Removing the file from both collections makes later polls skip it,
							// and the loop below finds no map entry for it, so listeners hear
							// onFileUploaded only once for this file.
							convertingFiles.remove(localFile);
							convertingFilesMap.remove(file.getOriginalName());
						
							for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
								callback.onFileUploaded(localFile);
							}
						}																	
					} else if ("ERROR".equals(file.getStatus())) {
						// A plain ERROR fails the file but keeps it in both collections, so
						// retryFileUpload(String) can still find it by name.
						File localFile = convertingFilesMap.get(file.getOriginalName());
						if (localFile != null) {
							localFile.setLocalStatus(Status.StatusConversionError);
							for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
								callback.onFileUploadFail(localFile);
							}
						}																	
					}
					
					// Second pass over every file in the reply, applying the success, converting
					// and error rules to each one; files completed above are already gone from the
					// map and are skipped.
					for (ConvoFile conversionFile : result.getConversionFiles()) {
						File localFile = convertingFilesMap.get(conversionFile.getOriginalName());
						if ("SUCCESS".equals(conversionFile.getStatus()) || ("ERROR".equals(conversionFile.getStatus()) && conversionFile.getStatusMessage().split(":")[0].equals("3004"))) {
							if (localFile != null) {
								localFile.setLocalStatus(Status.StatusSuccess);
								localFile.setUploadProgress(1);
								localFile.setThumbnailName(conversionFile.getThumbnailName());
								localFile.setFileId(conversionFile.getFileId());
								localFile.setItemId(conversionFile.getItemId());
								localFile.setType(conversionFile.getType());
								localFile.setPreviewName(conversionFile.getPreviewName());
								localFile.setSize(conversionFile.getSize());
								localFile.setWidth(conversionFile.getWidth());
								localFile.setHeight(conversionFile.getHeight());
								localFile.setNoOfPages(conversionFile.getNoOfPages());
								localFile.setNoOfTries(conversionFile.getNoOfTries());
								localFile.setStatus(conversionFile.getStatus());
								localFile.setVer(conversionFile.getVer());
								localFile.setAppInstanceId(conversionFile.getAppInstanceId());
								localFile.setAvailablePreviews(conversionFile.getAvailablePreviews());
								localFile.setIsMobilePreviewAvailable(conversionFile.isMobilePreviewAvailable());
								localFile.setIsWebPreviewAvailable(conversionFile.isWebPreviewAvailable());
								localFile.setIsTabletPreviewAvailable(conversionFile.isTabletPreviewAvailable());
								convertingFiles.remove(localFile);
								convertingFilesMap.remove(conversionFile.getOriginalName());											
								for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
									callback.onFileUploaded(localFile);
								}
							}							
						} else if ("CONVERTING".equalsIgnoreCase(conversionFile.getStatus())) {
							if (localFile != null) {
								if (localFile.getConversionStatusCheckCount() < CONVERSION_STATUS_CHECK_COUNT) {
									for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
										callback.onProgressUpdate(localFile);
									}
								} else {
									localFile.setLocalStatus(Status.StatusConversionError);
									localFile.setConversionStatusCheckCount(0);
									for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
										 callback.onFileUploadFail(localFile);
									}
								}
							}
						} else if ("ERROR".equals(conversionFile.getStatus())) {
							// The status check keeps a file that was already failed above from
							// being reported a second time.
							if (localFile != null && localFile.getLocalStatus() != Status.StatusConversionError) {
								localFile.setLocalStatus(Status.StatusConversionError);
								for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
									 callback.onFileUploadFail(localFile);
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onReceiveResultProgress(int progress, int max) {
				
				}
			
			@Override
			public void onReceiveResultFailure(String message, String reason, ConvoObject mExtras,
					int errorCode) {
				// Reset on failure too, so polling resumes on the next tick.
				conversionStatusRequestSent = false;
				if (FileUploadManager.this.context != null && NetworkConnectivityManager.isNetworkAvailable(FileUploadManager.this.context) && fileUploadManagerCallbacks != null) {
					Log.d(LOG_TAG,"Convert status failed: " + message);
					for (File file : convertingFiles) {
						file.setLocalStatus(Status.StatusConversionError);
						for (FileUploadManagerCallback listener : fileUploadManagerCallbacks) {
							listener.onFileUploadFail(file);
						}
					}
				}
			}
		};
		
		//Send conversion status requests periodically through an interval
		timer = new Timer();
		int period = 3000;
		// The first run is immediate, then every 3000 ms. The work is posted to the main thread
		// so polling is serialized with changes to the converting list.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				//Run the status check on the main thread
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// Polls only while the network is up and no earlier status request is
						// still waiting for its reply.
						if (FileUploadManager.this.context != null && NetworkConnectivityManager.isNetworkAvailable(FileUploadManager.this.context)) {
							if (!conversionStatusRequestSent) {
								String fileIds = "";
								for (File file : convertingFiles) {
									// Files with no server id yet (their conversion request is
									// unanswered) and failed files are left out; each included
									// file uses one of its 25 status checks.
									if (file.getFileId() != null && !file.getFileId().isEmpty() && file.getLocalStatus() != Status.StatusConversionError) {
										file.setConversionStatusCheckCount(file.getConversionStatusCheckCount()+1);
										// Builds a comma-separated list; for example, ids a and b
										// give a,b.
										fileIds = fileIds + (fileIds.isEmpty() ? "" : ",") + file.getFileId();
									}
								}
								if (!fileIds.isEmpty()) {
									conversionStatusRequestSent = true;
									sendConversionStatusCall(fileIds);
								}
							}
						}
					}
				});
			}
		}, new Date(), period);
		
		connectivityManager.registerListener(new NetworkConnectivityListener() {
			@Override
			public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connQuality, double kbps) {
			}

			@Override
			public void connectionStatusChanged(NetworkConnectivityManager manager, boolean isNetworkAvailable) {
				// On Resuming connection, restart progress bar from where it was cancelled/paused
				if (isNetworkAvailable) {
					// With no upload in flight, the interrupted file's partial progress becomes
					// the new base. For example, 0 + 0.45 gives prevUploadProgress 0.45, so the
					// restarted upload fills only 0.45 to 0.9.
					if (currentlyUploadingFile == null) {
						prevUploadProgress += currentlyUploadProgressWRTPrev;
						currentlyUploadProgressWRTPrev = 0;
					}
					// Restarts the file left in StatusWaiting by the connection error; if an
					// upload is still running, this does nothing.
					uploadNextInQueue();
				}
			}
		});
	}

	/**
	 * Entry point for a fresh upload: the retry count is reset and the file is added to the queue.
	 */
	public void uploadFile(File file) {
		uploadFile(file, false);
	}
	
	private void uploadFile(File file, boolean retry) {
		if (retry) {
			file.incUploadRetryCount();
		} else {
			file.resetUploadRetryCount();
		}
		enqueueFileForUpload(file, retry);
	}
	/**
	 * Drops queued files whose resource has neither a note nor a link note and that are not form
	 * files; removal goes through the iterator so the loop stays valid.
	 */
	private void clearUploadingFilesQueue(){
		Iterator<File> fileItr = uploadingFiles.iterator();
		while (fileItr.hasNext()) {
			File f = fileItr.next();
			NoteManager noteManager = ConvoInstanceFactory.getInstance()
					.getNoteManager();
			if (noteManager != null) {
						boolean noteAvailable = noteManager.isNoteAvailable(f.getResourceId());
						if (!noteManager.isLinkNoteAvailable(f.getResourceId())
								&& !noteAvailable
								&&!f.isFormFile()) {
							fileItr.remove();
						}
			}
		}
	}
	// This method adds the file to the queue to be uploaded
	public void enqueueFileForUpload(File file, boolean retry) {
		// The file must be Waiting for uploadNextInQueue to pick it.
		file.setLocalStatus(Status.StatusWaiting);
		file.setLocal(true);
		enqueueFile(file, retry);
	}

	/**
	 * A retried file is already in the list and already counted in totalFilesSize, so a retry
	 * skips both steps.
	 */
	public void enqueueFile(File file, boolean retry) {
		Log.d(LOG_TAG, "enqueueFile :" + file);
		file.setUploadProgress(0);
		if (!retry) {
			uploadingFiles.add(file);
		}
		if (file.isLocal() && !file.isUrlFile()) {
			Log.d(LOG_TAG, "Adding to totalFilesSize. before = "+totalFilesSize + " " + file.getSize());
			file.setLocalStatus(Status.StatusWaiting);
			if (!retry) {
				// Running byte total of queued local files; it is reduced again when such a file
				// is aborted from the queue.
				totalFilesSize += file.getSize();
			}
		}
		// URL files have no local bytes to send, so they skip the upload stage and go straight to
		// conversion.
		if (file.isUrlFile()) {
			file.setLocalStatus(Status.StatusConverting);
			uploadingFiles.remove(file);
			if (!convertingFiles.contains(file))
				convertingFiles.add(file);
			sendConversionCall(file);
			currentlyConvertingFile = file;
		} else {
			// uploadNextInQueue returns early if another upload is running, and the new file then
			// waits its turn.
			currentlyUploadProgressWRTPrev = prevUploadProgress = 0;
			uploadNextInQueue();
		}
	}
	
	/**
	 * Blocks overlapping status polls; it is set when a poll is sent and cleared by either status
	 * reply.
	 */
	private boolean conversionStatusRequestSent;
	
	/**
	 * The map entry and the request are made together on the background thread, so the entry
	 * exists before the reply is matched by original name. Files with equal original names share
	 * one entry.
	 */
	public void sendConversionCall(final File file) {
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				convertingFilesMap.put(file.getOriginalName(), file);
				ServerCommunicator.sendFileConversionRequest(file, receiver, context);
			}
		};
		handler.post(run);
	}
	
	/**
	 * Sends one status request for the comma-separated id list on the background thread.
	 */
	public void sendConversionStatusCall(final String csvConversionIds) {
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				ServerCommunicator.sendFileConversionStatusRequest(csvConversionIds, receiverStatus, context);
			}
		};
		handler.post(run);
	}

	/**
	 * Puts each file name on its own line, each followed by a newline; an empty list gives an
	 * empty string.
	 */
	private String getFileString(List<File> fileList) {
		String result = "";
		for(File f : fileList) {
			result += f.getName() + "\n";
		}
		
		return result;
	}

	// This method initiates the upload process
	public void uploadNextInQueue() {
		if (fileUploadManagerCallbacks == null) { // The manager has been destroyed
			return;
		}
		
		if (currentlyUploadingFile != null){ // A file is in the queue and is being uploaded
			return;
		}

		// Pick out files in the queue and hand them to the FileUploader one by one.
		for(File file: uploadingFiles) {
			// Only the first Waiting file is handled per call.
			if (file.getLocalStatus()==Status.StatusWaiting){
				currentlyUploadingFile = file;
				if (!file.isUrlFile()) {
					file.setLocalStatus(Status.StatusUploading);
					displayTestLogsForQueues("");
					// The uploader reports back through fileUploadCallback, whose result handler
					// clears currentlyUploadingFile and calls this method again to continue the
					// queue.
					fileUploader.execute("upload", file, fileUploadCallback, context);
					
					for(FileUploadManagerCallback callback : fileUploadManagerCallbacks) {
						 callback.onUploadStart(currentlyUploadingFile);
					}						
				} else {
					currentlyUploadingFile.setLocalStatus(Status.StatusConverting);
					// The return right after this removal keeps the loop from advancing over the
					// changed list.
					uploadingFiles.remove(currentlyUploadingFile);
	    			if (!convertingFiles.contains(currentlyUploadingFile))
	    				convertingFiles.add(currentlyUploadingFile);
					sendConversionCall(currentlyUploadingFile);
					currentlyConvertingFile = currentlyUploadingFile;
					// Nothing is uploading once a URL file is passed to conversion, so the next
					// call can start another file.
					currentlyUploadingFile = null;
				}
				return;
			}
		}

	}

	public void registerListener(FileUploadManagerCallback fmListener) {
		Log.d(LOG_TAG, "registerListener");
		// Ignored after destroy().
		if (fileUploadManagerCallbacks != null) {
			fileUploadManagerCallbacks.add(fmListener);
		}		
	}
	
	public void unregisterListener(FileUploadManagerCallback fmListener) {
		Log.d(LOG_TAG, "unregisterListener");
		if (fileUploadManagerCallbacks != null) {
			fileUploadManagerCallbacks.remove(fmListener);
		}
	}
	
	public void abortAllFileUploads() {
		// Copies are passed because abortFileUpload removes entries from these lists while each
		// copy is walked.
		abortFilesUpload(new ArrayList<File>(uploadingFiles));
		abortFilesUpload(new ArrayList<File>(convertingFiles));
	}
	
	public void abortFileUpload(File file) {
		Log.d(LOG_TAG, "Aborting file upload for file: " + file.getName() + " with URI: " + file.getUri());
		if (uploadingFiles.contains(file)) {
			uploadingFiles.remove(file);
			// Only the in-flight file needs the uploader told. If it reports ABORTED_ERR, the
			// result handler notifies listeners, clears currentlyUploadingFile and moves to the
			// next file.
			if (currentlyUploadingFile == file) {
				fileUploader.execute("abort", file, fileUploadCallback, context);
			}
			
			totalFilesSize -= file.getSize();
		} else if (convertingFiles.contains(file)) {
			convertingFiles.remove(file);
			// The map is keyed by original name, so the entry is removed by that key.
			if (convertingFilesMap.containsValue(file)) {
				convertingFilesMap.remove(file.getOriginalName());
			}
		}
	}
	
	public void abortFileUpload(String fileName) {
		// The last file sent for conversion is matched first, ignoring case.
		if (currentlyConvertingFile != null && convertingFiles.contains(currentlyConvertingFile) && currentlyConvertingFile.getOriginalName().equalsIgnoreCase(fileName)) {
			abortFileUpload(currentlyConvertingFile);
		} else {
			File file = null;
			// If several queued files share the name, only the last match is aborted.
			for (File f : uploadingFiles) {
				if (f.getOriginalName().equalsIgnoreCase(fileName)) {
					file = f;
				}
			}
			if (file != null) {
				abortFileUpload(file);
			}
			// This lookup uses the exact name, unlike the case-insensitive checks above.
			file = convertingFilesMap.get(fileName);
			if (file != null) {
				abortFileUpload(file);
			}
		}
	}
	
	public void abortFilesUpload(List<File> files) {
		for(File file : files){
			abortFileUpload(file);
		}
	}
	
	/**
	 * Retries every queued file whose original name matches ignoring case, then any converting
	 * file with exactly that name.
	 */
	public void retryFileUpload(String fileName) {
		for (File file : uploadingFiles) {
			if (file.getOriginalName().equalsIgnoreCase(fileName)) {
				retryFileUpload(file);
			}
		}
		File file = convertingFilesMap.get(fileName);
		if (file != null) {
			retryFileUpload(file);
		}
	}

	public void retryFileUpload(final File file) {
		// Only the two error states can be retried; any other state is left unchanged.
		switch (file.getLocalStatus()) {
			case StatusUploadError:
				file.setLocalStatus(Status.StatusWaiting);
				// If another upload is running, the file waits its turn in the queue.
				if (currentlyUploadingFile == null) {
					currentlyUploadProgressWRTPrev = prevUploadProgress = 0;
					uploadNextInQueue();
				}
				break;
			case StatusConversionError:
				// Resending the conversion request also re-creates the map entry under the
				// original name.
				file.setLocalStatus(Status.StatusConverting);
				sendConversionCall(file);
				break;
			default:
				break;
		}
	}

	private long totalFilesSize = 0;
	private float uploadedFilesProgress = 0;
	boolean isTimerRunning = true;
	
	private void displayTestLogsForQueues(String reason) {
	}
	
	/**
	 * Clearing and then nulling the listener set stops further notifications; all queued and
	 * converting files are aborted, and the timer and the background looper are stopped.
	 */
	public void destroy() {
		Log.d(LOG_TAG, "Destroying file upload Manager");
		if (fileUploadManagerCallbacks != null) {
			fileUploadManagerCallbacks.clear();
		}
		// Runs before fileUploader is nulled, because aborting the in-flight upload needs it.
		abortAllFileUploads();
		fileUploadManagerCallbacks = null;
		fileUploader = null;
		fileUploadCallback = null;
		// The status timer and the handler thread are stopped.
		timer.cancel();
		// Requests posted to the background handler that have not run yet are dropped when the
		// looper quits.
		handler.getLooper().quit();
		context = null;
	}
}
