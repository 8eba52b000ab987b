/*
 * Supplies empty bodies for SettingsPanelCallBack's callbacks, so a settings listener can override
 * only what it needs. The class is concrete, so it can also be used as a do-nothing listener.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.profile.userprofile.UserPfrofileModel;

public class AbstractSettingsPanelCallBack implements SettingsPanelCallBack{
	@Override public void userProfileUpdated(UserPfrofileModel userProfile) {

	}

	/**
	 * Takes twelve notification preferences, each a separate int in a fixed order. Every argument
	 * has the same type, so a swapped pair still compiles, and overrides must keep the order.
	 */
	@Override public void notificationsSettingsUpdated(int receivePushNotifications,
			int shouldReceivePushNotificaton, int receiveDesktopNotification,
			int shouldReceiveEmailNotification, int directMention, int sound, int muteSound,
			int receiveEmailMentions, int receiveEmailThreadReplies, int receiveEmailCopies, int rewardsConfig,int rewardsFrequency) {
	}

	@Override public void profileImageUpdated() {

	}

	@Override public void profileImageUploadStarted() {

	}

	@Override public void profileImageUploaded() {

	}

	@Override public void profileImageChangeFailed() {

	}

	@Override public void profileImageChangeAborted() {

	}

	@Override public void profileImageThumbGenerated() {

	}

	@Override public void userInfoUpdated(String first, String last,String email,String phone,String language,String timeZone) {

	}

}
