/*
 * Runs the settings panel's server traffic: reading and saving user info, profile fields and
 * notification settings, and the multi-step change of the profile image. Each request goes out
 * through ServerCommunicator with a receiver built once in the constructor, and most receivers
 * pass results to every registered SettingsPanelCallBack. An image change goes upload, then
 * thumbnail generation, then status polling, then association with the user, with each step
 * started by the previous step's success. The static upload and crop flags and the crop rectangle
 * are shared by every instance, and the request id stored by uploadFile ties the later steps
 * together.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.listeners.OnNotificationSettingsListener;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.model.GetNotificationSettingsResponse;
import com.synodor.android.model.GetUserInfoRequest;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.GetUserProfileRequest;
import com.synodor.android.model.NotificationSettingsData;
import com.synodor.android.model.SetNotificationSettingsResponse;
import com.synodor.android.model.SetUserInfoRequest;
import com.synodor.android.model.SetUserInfoResponse;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.file.File;
import com.synodor.android.model.profile.ProfileImageAssociateWithUserRequest;
import com.synodor.android.model.profile.ProfileImageAssociateWithUserResponse;
import com.synodor.android.model.profile.ProfileImageStatusRequest;
import com.synodor.android.model.profile.ProfileImageStatusResponse;
import com.synodor.android.model.profile.ProfileThumbnailGenerationResponse;
import com.synodor.android.model.profile.ThumbnailGenerationRequest;
import com.synodor.android.model.profile.userprofile.CustomField;
import com.synodor.android.model.profile.userprofile.Data;
import com.synodor.android.model.profile.userprofile.FixedField;
import com.synodor.android.model.profile.userprofile.SetUserProfileInfoRequest;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.profile.userprofile.user_profile;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.ServerCommunicator;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the FileUploadManager callback, registering itself each time uploadFile starts an
 * upload, so upload events drive the next steps of the image change.
 */
public class SettingsPanelManager implements FileUploadManagerCallback {
    private static String TAG = "SettingsPanelManager";

    private Context context;
    private Handler backgroundHandler;
    /**
     * Listeners notified by every receiver below. Being a HashSet, a listener registered twice is
     * stored once and notification order is unspecified. The loops iterate the set directly, so a
     * listener must not register or unregister from inside a callback.
     */
    private Set<SettingsPanelCallBack> settingsPanelCallBacks;


    private FileUploadManager fileUploadManager;

    /**
     * Set true by onFileUploaded. Together with isImageCropped, it gates the thumbnail request,
     * and both are reset once that request is sent.
     */
    public static boolean isFileUploaded = false;
    /**
     * Nothing in this class sets this true. requestProfileThumbnailGeneration only sends once some
     * caller has set it and the upload has finished.
     */
    public static boolean isImageCropped = false;

    /**
     * Last crop selection passed to requestProfileThumbnailGeneration. onFileUploaded reuses it,
     * so a crop chosen before the upload ends still applies. It starts as an empty Rect.
     */
    private static Rect currentSelectedRect = new Rect();
    /**
     * File name id of the upload in progress, stored by uploadFile. The status poll and the
     * association request both send it, so it stays null until an upload has started.
     */
    private String currentRequestId = null;

    /**
     * Server Receivers Code
     **/

    private ServerResponseReceiver.Receiver<GetUserInfoResponse> getUserInfoReceiver;
    private ServerResponseReceiver.Receiver<UserPfrofileModel> getUserProfileReciever;

    private ServerResponseReceiver.Receiver<UserPfrofileModel> setUserProfileReciever;
    private ServerResponseReceiver.Receiver<SetUserInfoResponse> setUserInfoReceiver;
    private ServerResponseReceiver.Receiver<GetNotificationSettingsResponse> getNotificationSettingsReceiver;
    private ServerResponseReceiver.Receiver<SetNotificationSettingsResponse> setNotificationSettingsReceiver;
    private ServerResponseReceiver.Receiver<ProfileThumbnailGenerationResponse> setProfileThumbnailGenerationReceiver;
    private ServerResponseReceiver.Receiver<ProfileImageStatusResponse> profileImageStatusReceiver;
    private ServerResponseReceiver.Receiver<ProfileImageAssociateWithUserResponse> profileImageAssociateWithUserReceiver;
    /** Server Receivers Code Ends **/

    /** Server callback listeners **/
    OnNotificationSettingsListener onNotificationSettingsListener;
    /** end **/

    public SettingsPanelManager(Context context, FileUploadManager fileUploadManager, Handler backgroundHandler) {
        this.context = context;
        this.backgroundHandler = backgroundHandler;
        settingsPanelCallBacks = new HashSet<>();
        this.fileUploadManager = fileUploadManager;

        // Result of getUserInfo, which is also called again after setUserInfo succeeds.
        getUserInfoReceiver = new ServerResponseReceiver.Receiver<GetUserInfoResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(GetUserInfoResponse getUserInfoResponse, ConvoObject object) {
                Log.v(TAG, "get user info : success");

                // Verification flags are copied to EditProfileFragment and the session user only
                // when the response is for the logged-in user. Listeners still receive the name
                // and contact fields for any user.
                if (LoginInformation.getCurrentLoginData().getUser().getUserId().equalsIgnoreCase(getUserInfoResponse.getUser_id())) {
                    EditProfileFragment.isEmailVerified = getUserInfoResponse.getEmail_verified();
                    EditProfileFragment.isPhoneVerified = getUserInfoResponse.getPhone_verified();
                    LoginInformation.getCurrentLoginData().getUser().setEmail_verified(getUserInfoResponse.getEmail_verified());
                    LoginInformation.getCurrentLoginData().getUser().setPhone_verified(getUserInfoResponse.getPhone_verified());
                }

                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.userInfoUpdated(getUserInfoResponse.getFirstName(), getUserInfoResponse.getLastName(), getUserInfoResponse.getDesignation(), getUserInfoResponse.getPhoneNo(), getUserInfoResponse.getAboutMe(), getUserInfoResponse.getEmail());
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "get user info : failure , ERROR : " + errorMessage);
            }
        };

        // Result of getUserProfile; the whole model is handed to each listener unchanged.
        getUserProfileReciever = new ServerResponseReceiver.Receiver<UserPfrofileModel>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
                Log.v(TAG, "get user info : failure , ERROR : " + total);
            }

            @Override
            public void onReceiveResultSuccess(UserPfrofileModel userPfrofileModel, ConvoObject object) {
                Log.v(TAG, "get user info : success");
                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.userProfileUpdated(userPfrofileModel);
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "get user info : failure , ERROR : " + errorMessage);
            }
        };

        // Result of setUserProfileInfo. Listeners are not called directly; they get the saved
        // state through the profile fetch that follows.
        setUserProfileReciever = new ServerResponseReceiver.Receiver<UserPfrofileModel>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {
                // Do nothing here
            }

            @Override
            public void onReceiveResultSuccess(UserPfrofileModel getSetUserProfileInfoModel, ConvoObject object) {
                // Get user profile again
                getUserProfile();

                Log.v(TAG, "set user info : success");
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                // A failure body is parsed as a ConvoResponseBase to show its message, then the
                // profile is fetched again so listeners get the server's values back. With a null
                // body, nothing is shown and nothing is refetched.
                if (responseMessage != null) {
                    ConvoResponseBase convoResponseBase = new Gson().fromJson(responseMessage, ConvoResponseBase.class);

                    DialogsUtil.showToast(context, convoResponseBase.getMessage(), true, true);
                    getUserProfile();
                }
            }
        };

        // Result of setUserInfo.
        setUserInfoReceiver = new ServerResponseReceiver.Receiver<SetUserInfoResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(SetUserInfoResponse setUserInfoResponse, ConvoObject object) {
                // Fetches again so listeners get userInfoUpdated with the saved values.
                getUserInfo();
                Log.v(TAG, "set user info : success");
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "set user info : failure , ERROR : " + errorMessage);
            }
        };

        getNotificationSettingsReceiver = new ServerResponseReceiver.Receiver<GetNotificationSettingsResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(GetNotificationSettingsResponse getNotificationSettingsResponse, ConvoObject object) {
                Log.v(TAG, "get notification settings : success");

                // Passes the twelve settings values positionally, so their order must match the
                // userInfoUpdated-style parameter list of notificationsSettingsUpdated.
                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.notificationsSettingsUpdated(getNotificationSettingsResponse.getEnableDeviceNotifications(),
                            getNotificationSettingsResponse.getEnableEmailNotifications(),
                            getNotificationSettingsResponse.getNotifyDirectsAndMentions(),
                            getNotificationSettingsResponse.getNotifyCommentsOnMyPosts(),
                            getNotificationSettingsResponse.getNotifyCommentsOnPostsICommentOn(),
                            getNotificationSettingsResponse.getNotifyCommentsOnDirects(),
                            getNotificationSettingsResponse.getNotifyLikes(),
                            getNotificationSettingsResponse.getNotifyNewGroupShare(),
                            getNotificationSettingsResponse.getNotifyInvitesAcceptances(),
                            getNotificationSettingsResponse.getNotifyNewFollower(),
                            getNotificationSettingsResponse.getNotifyIncomingChats(),
                            getNotificationSettingsResponse.getNotify_sms_messages());
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "get notification settings: failure , ERROR : " + errorMessage);
            }
        };

        setNotificationSettingsReceiver = new ServerResponseReceiver.Receiver<SetNotificationSettingsResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(SetNotificationSettingsResponse setUserInfoResponse, ConvoObject object) {
                Log.v(TAG, "set notification settings : success");

                // Only the listener given to the latest setNotificationSettings call hears the
                // result, because each call overwrites the field.
                if (onNotificationSettingsListener != null)
                    onNotificationSettingsListener.onSettingChangedSuccess();
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "set notification settings: failure , ERROR : " + errorMessage);

                if (onNotificationSettingsListener != null)
                    onNotificationSettingsListener.onSettingsChangedFailure();
            }
        };

        // Result of the thumbnail request. On success listeners hear profileImageThumbGenerated
        // and status polling for currentRequestId begins; on failure the image change is reported
        // as failed.
        setProfileThumbnailGenerationReceiver = new ServerResponseReceiver.Receiver<ProfileThumbnailGenerationResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(ProfileThumbnailGenerationResponse setProfileImage, ConvoObject object) {
                Log.v(TAG, "set user profile Image : success");

                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.profileImageThumbGenerated();
                }

                checkProfileImageStatus();
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "set user profile Image : failure , ERROR : " + errorMessage);
                publishProfileImageFailureCallback();
            }
        };

        profileImageStatusReceiver = new ServerResponseReceiver.Receiver<ProfileImageStatusResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(ProfileImageStatusResponse profileImageStatusResponse, ConvoObject object) {
                Log.v(TAG, "profile Image status : success");

                // Missing response, data or status polls again, as does SUBMITTED. SUCCESS moves
                // on to association and FAILURE reports failure. Any other status string does
                // nothing, which ends the chain without notifying listeners.
                if (profileImageStatusResponse != null && profileImageStatusResponse.getData() != null && profileImageStatusResponse.getData().status != null) {

                    if (profileImageStatusResponse.getData().status.equals("SUCCESS")) {
                        Log.v(TAG, "profile Image status : success : + " + profileImageStatusResponse.getData().status);
                        associateProfileImageWithUser();

                    } else if (profileImageStatusResponse.getData().status.equals("SUBMITTED")) {
                        Log.v(TAG, "profile Image status : success : + " + profileImageStatusResponse.getData().status);
                        checkProfileImageStatus();

                    } else if (profileImageStatusResponse.getData().status.equals("FAILURE")) {
                        Log.v(TAG, "profile Image status : success : + " + profileImageStatusResponse.getData().status);
                        publishProfileImageFailureCallback();
                    }
                } else {
                    checkProfileImageStatus();
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                // A failed status request ends polling and reports the failure to listeners.
                Log.v(TAG, "profile Image status  : failure , ERROR : " + errorMessage);
                publishProfileImageFailureCallback();

            }
        };

        // Final step of the image change.
        profileImageAssociateWithUserReceiver = new ServerResponseReceiver.Receiver<ProfileImageAssociateWithUserResponse>() {
            @Override
            public void onReceiveResultProgress(int progress, int total) {

            }

            @Override
            public void onReceiveResultSuccess(ProfileImageAssociateWithUserResponse profileImageStatusResponse, ConvoObject object) {
                Log.v(TAG, "profile Image associate with user : success");

                // A version of 0 is treated as absent and the cached user is left unchanged.
                // Otherwise the version is stored first so the two image URLs are recomputed after
                // it changes.
                if (profileImageStatusResponse != null && profileImageStatusResponse.getData() != null && profileImageStatusResponse.getData().getUser_profile_image_version() != 0) {
                    User thisUser = ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
                    if (thisUser != null) {
                        thisUser.setProfileImageVersion(profileImageStatusResponse.getData().getUser_profile_image_version());
                        thisUser.computeProfileImageUrl();
                        thisUser.computeProfileImageUrlSmall();
                    }
                }


                // Listeners hear profileImageUpdated whether or not a version was applied.
                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.profileImageUpdated();
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String responseMessage, ConvoObject convoObject, int requestStatus) {
                Log.v(TAG, "profile Image associate with user: failure , ERROR : " + errorMessage);
                publishProfileImageFailureCallback();
            }
        };

    }

    /*** Server Requests ***/

    public void getUserInfo() {
        // Always asks for the logged-in user's info; the answer arrives through
        // getUserInfoReceiver.
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
        getUserInfoRequest.setUserId(LoginInformation.getCurrentLoginData().getUser().getUserId());
        ServerCommunicator.sendGetUserInfoRequest(getUserInfoRequest, getUserInfoReceiver, context);
    }

    public void getUserProfile() {
        // Result goes to getUserProfileReciever, which hands the model to every listener.
        GetUserProfileRequest getUserProfileRequest = new GetUserProfileRequest();
        getUserProfileRequest.setUserId(LoginInformation.getCurrentLoginData().getUser().getUserId());
        ServerCommunicator.sendGetUserProfileInfoRequest(getUserProfileRequest, getUserProfileReciever, context);
    }

    /**
     * Only these five fields are sent. On success the info is fetched again, so listeners see the
     * saved values rather than the arguments.
     */
    public void setUserInfo(String firstName, String lastName, String designation, String phoneNo, String aboutMe) {
        SetUserInfoRequest setUserInfoRequest = new SetUserInfoRequest();
        setUserInfoRequest.setFirstName(firstName);
        setUserInfoRequest.setLastName(lastName);
        setUserInfoRequest.setDesignation(designation);
        setUserInfoRequest.setPhoneNo(phoneNo);
        setUserInfoRequest.setAboutMe(aboutMe);
        ServerCommunicator.SendSetUserInfoRequest(setUserInfoRequest, setUserInfoReceiver, context);
    }

    /**
     * Update user info
     *
     * @param userPfrofileModel
     */
    public void setUserProfileInfo(UserPfrofileModel userPfrofileModel, List<FixedField> fixedFields, List<CustomField> customFields) {
        user_profile user_profile = new user_profile();
        SetUserProfileInfoRequest setUserProfileInfoRequest = new SetUserProfileInfoRequest();
        Data data = new Data();

        // Removes every fixed field named email, ignoring case, from the caller's own list before
        // sending. The list must therefore support removal, and the caller sees it shortened
        // afterwards.
        for (Iterator<FixedField> iterator = fixedFields.iterator(); iterator.hasNext(); ) {
            FixedField obj = iterator.next();
            if (obj.getFieldName().equalsIgnoreCase("email")) {
                iterator.remove();
            }
        }

        user_profile.setFixedField(fixedFields);
        user_profile.setCustomField(customFields);
        data.setFixedFields(fixedFields);
        data.setCustomFields(customFields);
        // Keeps the image info from the given model, so its getData() must be non-null.
        data.setUserProfileImageInfo(userPfrofileModel.getData().getUserProfileImageInfo());
        setUserProfileInfoRequest.setUser_profile(data);
        ServerCommunicator.SendSetUserProfileInfoRequest(setUserProfileInfoRequest, setUserProfileReciever, context);
    }

    public void getNotificationSettings() {
        ServerCommunicator.sendGetNotificationSettingsRequest(getNotificationSettingsReceiver, context);
    }


    /**
     * Argument order differs from the NotificationSettingsData constructor's. The call below
     * reorders the nine ints and turns the two booleans into 1 or 0; for example
     * emailNotifications true is sent as 1. The listener is stored before sending so the receiver
     * can report back to it.
     */
    public void setNotificationSettings(int directChat, int groupChats, int followOnPosts, int ikFollowsPosts, int directPosts, int groupPost, int groupInvites, int liked, int newFollower, boolean emailNotifications, boolean deviceNofications, OnNotificationSettingsListener onNotificationSettingsListener) {
        this.onNotificationSettingsListener = onNotificationSettingsListener;
        ServerCommunicator.sendSetNotificationSettingsRequest(new NotificationSettingsData(groupChats, ikFollowsPosts, directPosts, groupInvites, liked, newFollower, groupPost, followOnPosts, directChat, emailNotifications ? 1 : 0, deviceNofications ? 1 : 0), setNotificationSettingsReceiver, context);
    }

    /**
     * Polls with the id stored by uploadFile. The status receiver calls this again for SUBMITTED
     * or incomplete answers, so polling repeats until a final status or a request failure.
     */
    private void checkProfileImageStatus() {
        ProfileImageStatusRequest profileImageStatusRequest = new ProfileImageStatusRequest();
        profileImageStatusRequest.setRequestId(currentRequestId);
        ServerCommunicator.sendProfileImageStatusRequest(profileImageStatusRequest, profileImageStatusReceiver, context, true);
    }

    public void registerListener(SettingsPanelCallBack callBack) {
        settingsPanelCallBacks.add(callBack);
    }

    public void unregisterListener(SettingsPanelCallBack callBack) {
        settingsPanelCallBacks.remove(callBack);
    }

    /**
     * The id is stored before the upload starts because the upload callbacks, polling and
     * association all rely on it. Listeners hear profileImageUploadStarted right after the upload
     * is handed off, not when it actually begins.
     */
    public void uploadFile(File file) {
        currentRequestId = file.getFileNameId();
        fileUploadManager.registerListener(this);
        fileUploadManager.uploadFile(file);
        for (SettingsPanelCallBack callback: settingsPanelCallBacks) {
            callback.profileImageUploadStarted();
        }
    }

    public void requestProfileThumbnailGeneration(File file, Rect selectedRect) {
        // The rectangle is stored even when nothing is sent. Whichever of crop or upload finishes
        // last triggers the request, using the latest selection.
        currentSelectedRect = selectedRect;

        // Both flags must be set; otherwise the call only records the rectangle.
        if (isFileUploaded && isImageCropped) {
            ThumbnailGenerationRequest thumbnailGenerationRequest = new ThumbnailGenerationRequest(true);
            thumbnailGenerationRequest.setFileNameWithExtension(file.getOriginalName());
            thumbnailGenerationRequest.setRequestId(file.getFileNameId());
            thumbnailGenerationRequest.setFileSize(file.getSize() + "");
            thumbnailGenerationRequest.setCropScale("100");

            // When image resizing is enabled for the network and the file is SSD, the crop was
            // chosen on a differently sized image and must be scaled. This check assumes
            // getLoginData() and its network settings are non-null.
            if (ConvoInstanceFactory.getInstance() != null
                    && ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                    && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIs_image_resize_enabled()
                    && file.isSsd()) {

                // Float.valueOf forces float division. For example, a height of 1000 over an old
                // height of 2000 gives 0.5, so a top of 400 becomes 200.
                float mImgScaleY = Float.valueOf(file.getHeight()) / file.getOldHeight();
                float mImgScaleX = Float.valueOf(file.getWidth()) / file.getOldWidth();

                // Arguments go as left, top, height, width, in that order; each scaled value is
                // truncated toward zero by the int cast.
                thumbnailGenerationRequest.setCrop_selection_rect(
                        (int) (currentSelectedRect.left * mImgScaleX),
                        (int) (currentSelectedRect.top * mImgScaleY),
                        (int) (currentSelectedRect.height() * mImgScaleY),
                        (int) (currentSelectedRect.width() * mImgScaleX));

            } else {
                thumbnailGenerationRequest.setCrop_selection_rect(
                        currentSelectedRect.left,
                        currentSelectedRect.top,
                        currentSelectedRect.height(),
                        currentSelectedRect.width());
            }

            ServerCommunicator.sendThumbnailGenerationRequest(thumbnailGenerationRequest, setProfileThumbnailGenerationReceiver, context, true);
            // Reset after sending so the next image change again needs both a fresh upload and a
            // fresh crop.
            isImageCropped = false;
            isFileUploaded = false;
        }
    }

    /**
     * Reached only from the status receiver on SUCCESS. It ties the processed image, by request
     * id, to the logged-in user and account.
     */
    private void associateProfileImageWithUser() {
        ProfileImageAssociateWithUserRequest profileImageAssociateWithUserRequest = new ProfileImageAssociateWithUserRequest();
        profileImageAssociateWithUserRequest.setRequestId(currentRequestId);
        profileImageAssociateWithUserRequest.setUserId(LoginInformation.getCurrentLoginData().getUser().getUserId());
        profileImageAssociateWithUserRequest.setAccountId(LoginInformation.getCurrentLoginData().getAccountId());
        ServerCommunicator.sendProfileImageAssociateWithUserRequest(profileImageAssociateWithUserRequest, profileImageAssociateWithUserReceiver, context);
    }


    /* For FileUploadCallback !!! */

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
        // Set before posting so the thumbnail request made from the background task sees the
        // upload as done.
        isFileUploaded = true;
        Log.v(TAG, "onFileUploaded");

        // Runs on the background handler's thread. Listeners hear profileImageUploaded before the
        // thumbnail request is tried, and that request sends nothing if the crop is not yet marked
        // done.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
                    callback.profileImageUploaded();
                }

                requestProfileThumbnailGeneration(file, currentSelectedRect);
            }
        });
    }

    @Override
    public void onFileUploadFail(File file) {
        Log.v(TAG, "onFileUploadFail");
        // Upload failure uses the same listener callback as the failures of the later image steps.
        publishProfileImageFailureCallback();
    }

    @Override
    public void onFileUploadAborted(File file) {
        // An aborted upload reports profileImageChangeAborted, not the failure callback, so
        // listeners can tell a cancel from an error.
        Log.v(TAG, "onFileUploadAborted");
        for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
            callback.profileImageChangeAborted();
        }
    }

    /**
     * Shared failure path for upload, thumbnail, status and association errors.
     */
    public void publishProfileImageFailureCallback() {
        for (SettingsPanelCallBack callback : settingsPanelCallBacks) {
            callback.profileImageChangeFailed();
        }
    }

    /**
     * Only drops the listeners; the argument is ignored, and the static flags, rectangle and
     * request id are left as they were.
     */
    public void destroy(boolean isUserLogout) {
        settingsPanelCallBacks.clear();
    }
}
