package com.synodor.android.listeners;

import com.synodor.android.model.profile.userprofile.UserPfrofileModel;

/**
 * Told by SettingsPanelManager when profile, notification settings or the profile image change.
 */
public interface SettingsPanelCallBack {

    void userProfileUpdated(UserPfrofileModel userProfile);

    void notificationsSettingsUpdated(int receivePushNotifications, int shouldReceivePushNotificaton,
                                      int receiveDesktopNotification, int shouldReceiveEmailNotification,
                                      int directMention, int sound, int muteSound, int receiveEmailMentions,
                                      int receiveEmailThreadReplies, int receiveEmailCopies, int rewardsConfig,
                                      int rewardsFrequency);

    void profileImageUpdated();

    void profileImageUploadStarted();

    void profileImageUploaded();

    void profileImageChangeFailed();

    void profileImageChangeAborted();

    void profileImageThumbGenerated();

    void userInfoUpdated(String first, String last, String email, String phone, String language, String timeZone);
}
