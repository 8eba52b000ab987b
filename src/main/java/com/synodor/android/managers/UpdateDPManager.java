/*
 * Changes a profile or chat picture in stages. uploadFile stores the file's name id, registers
 * with FileUploadManager and starts the upload. When that file finishes, a background task
 * notifies listeners and calls requestProfileThumbnailGeneration, which sends only once both
 * isFileUploaded and isImageCropped are true. A successful thumbnail reply starts status polling,
 * which repeats while the server answers SUBMITTED or gives no status and moves to association
 * with chatId on SUCCESS. Failures at each stage reach publishDisplayImageFailureCallback, and the
 * upload listener is removed on the main thread once this manager's own upload ends.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.synodor.android.listeners.DPManagerListener;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.synodor.android.model.profile.DisplayPictureAssociateWithChatRequest;
import com.synodor.android.model.profile.DisplayPictureAssociateWithChatResponse;
import com.synodor.android.model.profile.ProfileImageStatusRequest;
import com.synodor.android.model.profile.ProfileImageStatusResponse;
import com.synodor.android.model.profile.ProfileThumbnailGenerationResponse;
import com.synodor.android.model.profile.ThumbnailGenerationRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import java.util.HashSet;
import java.util.Set;

/**
 * Uploads a display picture, requests its thumbnail generation and associates it with a chat.
 */
public class UpdateDPManager implements FileUploadManagerCallback {
    private static final String TAG = UpdateDPManager.class.getSimpleName();
    /**
     * Set when this manager's upload finishes and reset after a thumbnail request is sent.
     */
    public boolean isFileUploaded = false;
    /**
     * Kept, so the last selected rect is reused by onFileUploaded when the crop was chosen
     * before the upload finished.
     */
    private Rect currentSelectedRect = new Rect();
    private final Context context;
    private final FileUploadManager fileUploadManager;
    private final Handler backgroundHandler;
    /**
     * Null or empty means a profile picture; the value is sent in the association request and
     * reported back through imageUpdated.
     */
    String chatId;
    /**
     * Starts true for an empty chatId, but requestProfileThumbnailGeneration sets it false, so
     * every status poll after a thumbnail request passes false.
     */
    private boolean isProfilePic;
    Set<DPManagerListener> dpManagerListeners;
    private Handler mainHandler;
    /**
     * File name id of the upload in progress; it filters upload events and is the request id for
     * status polls and association.
     */
    private String currentRequestId = null;
    private boolean isImageCropped = false;
    private ServerResponseReceiver.Receiver<DisplayPictureAssociateWithChatResponse> displayPictureAssociateWithChatResponseReceiver;
    private ServerResponseReceiver.Receiver<ProfileImageStatusResponse> profileImageStatusReceiver;
    private ServerResponseReceiver.Receiver<ProfileThumbnailGenerationResponse> setProfileThumbnailGenerationReceiver;

    public UpdateDPManager(Context context, FileUploadManager fileUploadManager, Handler backgroundHandler, String chatId) {
        this.context = context;
        this.backgroundHandler = backgroundHandler;
        // Main-looper handler, used only to defer unregistering from the upload manager.
        mainHandler = new Handler(Looper.getMainLooper());
        // TextUtils.isEmpty is true for both null and "".
        isProfilePic = TextUtils.isEmpty(chatId);
        this.chatId = chatId;
        dpManagerListeners = new HashSet<>();
        this.fileUploadManager = fileUploadManager;
        initListeners();
    }

    private void initListeners() {
        setProfileThumbnailGenerationReceiver = new ServerResponseReceiver.ReceiverAdapter<ProfileThumbnailGenerationResponse>() {
            @Override
            public void onReceiveResultSuccess(ProfileThumbnailGenerationResponse resultData, ConvoObject data) {
                Log.v(TAG, "set user profile Image : success");
                for (DPManagerListener dpManagerListener : dpManagerListeners) {
                    dpManagerListener.imageThumbGenerated();
                }
                // A successful thumbnail request starts status polling.
                checkDisplayImageStatus();
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorTag, ConvoObject data, int serverCode) {
                Log.v(TAG, "set user profile Image : failure , ERROR : " + errorMessage);
                publishDisplayImageFailureCallback();
            }
        };

        profileImageStatusReceiver = new ServerResponseReceiver.ReceiverAdapter<ProfileImageStatusResponse>() {
            @Override
            public void onReceiveResultSuccess(ProfileImageStatusResponse resultData, ConvoObject data) {
                // A reply with no data or no status counts as still pending and triggers another
                // poll.
                if (resultData != null && resultData.getData() != null && resultData.getData().status != null) {
                    // SUBMITTED sends the next poll right away; SUCCESS associates the picture;
                    // FAILURE notifies listeners; any other status string ends polling without
                    // notifying.
                    if (resultData.getData().status.equals("SUCCESS")) {
                        associateDisplayPictureWithChat();
                    } else if (resultData.getData().status.equals("SUBMITTED")) {
                        checkDisplayImageStatus();
                    } else if (resultData.getData().status.equals("FAILURE")) {
                        publishDisplayImageFailureCallback();
                    }

                } else {
                    checkDisplayImageStatus();
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorTag, ConvoObject data, int serverCode) {
                // A failed status request ends polling and notifies listeners of the failure.
                Log.i(TAG, "chat Image status  : failure , ERROR : " + errorMessage);
                publishDisplayImageFailureCallback();
            }
        };

        displayPictureAssociateWithChatResponseReceiver = new ServerResponseReceiver.ReceiverAdapter<DisplayPictureAssociateWithChatResponse>() {
            @Override
            public void onReceiveResultSuccess(DisplayPictureAssociateWithChatResponse resultData, ConvoObject data) {
                if (resultData != null && resultData.getData() != null) {
                    // A version of 0, or a reply without data, leaves listeners untold.
                    if (resultData.getData().getChatIconImageVersion() != 0) {
                        for (DPManagerListener dpManagerListener : dpManagerListeners) {
                            dpManagerListener.imageUpdated(chatId, resultData.getData().getChatIconImageVersion());
                        }
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorTag, ConvoObject data, int serverCode) {
                Log.v(TAG, "profile Image associate with user: failure , ERROR : " + errorMessage);
                publishDisplayImageFailureCallback();
            }
        };
    }

    /**
     * Relies on currentRequestId, so it is meaningful only after uploadFile has set it.
     */
    void checkDisplayImageStatus() {
        ProfileImageStatusRequest profileImageStatusRequest = new ProfileImageStatusRequest();
        profileImageStatusRequest.setRequestId(currentRequestId);
        ServerCommunicator.sendProfileImageStatusRequest(profileImageStatusRequest, profileImageStatusReceiver, context, isProfilePic);
    }

    public void registerListener(DPManagerListener dpManagerListener) {
        dpManagerListeners.add(dpManagerListener);
    }

    public void unregisterListener(DPManagerListener dpManagerListener) {
        dpManagerListeners.remove(dpManagerListener);
    }

    public void uploadFile(File file) {
        // Set before registering so that upload events for this file pass the id check in the
        // callbacks.
        currentRequestId = file.getFileNameId();
        fileUploadManager.registerListener(this);
        fileUploadManager.uploadFile(file);
        // A throwing listener stops the loop, so later listeners miss this event, but the
        // exception does not reach the caller.
        try {
            for (DPManagerListener dpManagerListener : dpManagerListeners) {
                dpManagerListener.imageUploadStarted();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while notifying imageUploadStarted", e);
        }
    }

    public void setImageCropped(boolean imageCropped) {
        isImageCropped = imageCropped;
    }

    /**
     * Runs from the background task in onFileUploaded and may also be called directly; the lock
     * keeps the flag check and reset together.
     */
    public synchronized void requestProfileThumbnailGeneration(File file, Rect selectedRect) {
        currentSelectedRect = selectedRect;
        // If the crop is chosen first, this call only stores the rect, and onFileUploaded later
        // calls again with currentSelectedRect and both flags true. If the upload ends first, the
        // background call does nothing until setImageCropped(true) and a second call. Resetting
        // both flags afterwards stops a repeat send.
        if (isFileUploaded && isImageCropped) {
            ThumbnailGenerationRequest thumbnailGenerationRequest = new ThumbnailGenerationRequest(false);
            thumbnailGenerationRequest.setFileNameWithExtension(file.getOriginalName());
            thumbnailGenerationRequest.setRequestId(file.getFileNameId());
            // File size is sent as its decimal string.
            thumbnailGenerationRequest.setFileSize(file.getSize() + "");
            thumbnailGenerationRequest.setCropScale("100");
            // Passes left, top, height, width in that order; a Rect(10, 20, 110, 70) sends 10, 20,
            // 50, 100.
            thumbnailGenerationRequest.setCrop_selection_rect(currentSelectedRect.left, currentSelectedRect.top,
                    currentSelectedRect.height(), currentSelectedRect.width());
            isProfilePic = false;
            ServerCommunicator.sendThumbnailGenerationRequest(thumbnailGenerationRequest, setProfileThumbnailGenerationReceiver, context, false);
            isImageCropped = false;
            isFileUploaded = false;
        }
    }


    /**
     * chatId may be null or empty here when the picture is a profile picture.
     */
    void associateDisplayPictureWithChat() {
        DisplayPictureAssociateWithChatRequest displayPictureAssociateWithChatRequest = new DisplayPictureAssociateWithChatRequest();
        displayPictureAssociateWithChatRequest.setRequestId(currentRequestId);
        displayPictureAssociateWithChatRequest.setChatId(chatId);
        ServerCommunicator.sendDisplayPictureAssociateWithChatRequest(displayPictureAssociateWithChatRequest,
                displayPictureAssociateWithChatResponseReceiver, context);
    }

    @Override
    public void onUploadStart(File file) {
        Log.v(TAG, "onUploadStart");
    }

    @Override
    public void onProgressUpdate(File file) {
        Log.v(TAG, "onProgressUpdate");
    }

    @Override
    public void onFileUploaded(final File file) {
        // Every registered manager hears every upload that ends; only this manager's own file counts.
        if (!file.getFileNameId().equals(currentRequestId)) {
            return;
        }
        // Set before posting, so the background call to requestProfileThumbnailGeneration sees it
        // as true.
        isFileUploaded = true;
        Log.v(TAG, "onFileUploaded");
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    for (DPManagerListener dpManagerListener : dpManagerListeners) {
                        dpManagerListener.imageUploaded();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while notifying imageUploaded", e);
                }


                // Passes the field, so a rect chosen while the upload was running is used.
                requestProfileThumbnailGeneration(file, currentSelectedRect);
            }
        });
        // Unregister from the File Upload Manager
        unregisterFromFileUploadManager();
    }

    /**
     * Unregisters from the File Upload Manager.
     */
    private void unregisterFromFileUploadManager() {
        Runnable unregisterTask = new Runnable() {
            @Override
            public void run() {
                // Posting instead of calling inline keeps the upload manager's listener set
                // unchanged during its own callback.
                fileUploadManager.unregisterListener(UpdateDPManager.this);
            }
        };

        // Invoke unregister on the next cycle of the main thread event loop.
        mainHandler.post(unregisterTask);
    }

    @Override
    public void onFileUploadFail(File file) {
        // Ignores failures of uploads that are not this manager's.
        if (!file.getFileNameId().equals(currentRequestId)) {
            return;
        }
        Log.v(TAG, "onFileUploadFail");
        publishDisplayImageFailureCallback();
        unregisterFromFileUploadManager();
    }

    @Override
    public void onFileUploadAborted(File file) {
        if (!file.getFileNameId().equals(currentRequestId)) {
            return;
        }
        Log.v(TAG, "onFileUploadAborted");
        // An abort reports imageChangeAborted, not imageChangeFailed.
        try {
            for (DPManagerListener dpManagerListener : dpManagerListeners) {
                dpManagerListener.imageChangeAborted();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while notifying imageChangeAborted", e);
        }
        unregisterFromFileUploadManager();
    }

    /**
     * Public so outside code can report a failed change to the same listeners.
     */
    public void publishDisplayImageFailureCallback() {
        try {
            for (DPManagerListener dpManagerListener : dpManagerListeners) {
                dpManagerListener.imageChangeFailed();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while notifying imageChangeFailed", e);
        }
    }

    /**
     * app_exit is not read; unregistering here is immediate rather than posted to the main thread.
     */
    public void destroy(boolean app_exit) {
        dpManagerListeners.clear();
        fileUploadManager.unregisterListener(this);
    }
}
