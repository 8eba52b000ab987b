/*
 * Handles taps on notification actions in a background worker. The "notificationAction" extra is
 * mapped to a number, and the matching InstanceProvider manager then handles a like, an inline
 * chat reply or a comment. When the service is destroyed, it tears down the InstanceProvider. If
 * ConvoMain reports the application is not in a valid state, it also resets the login response and
 * the default cookie handler, and it then persists the status bar notification.
 */
package com.synodor.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.synodor.android.ConvoMain;
import com.synodor.android.InstanceProvider;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.welrelor.notification.StatusBarNotification;

import java.net.CookieHandler;

public class NotificationService extends IntentService {
	private static final String TAG = NotificationService.class.getSimpleName();

	public NotificationService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getStringExtra("notificationAction");

		Log.d(TAG, "Yeeeee, notificationAction:" + action);

		if (action != null) {
			// Stays -1 when the action string matches no case, so the second switch runs no branch
			// and the intent is ignored.
			int actionInt = -1;
			switch (action) {
				case "like":
					actionInt = 0;
					break;
				case "unlike":
					actionInt = 1;
					break;
				case "reply_chat":
					actionInt = 2;
					break;
				case "reply":
					actionInt = 3;
					break;
				case "comment":
					actionInt = 4;
					break;
			}

			switch (actionInt) {
				// Like (0) runs on into unlike (1), so both reach toggleLike, and the original
				// action string tells the manager which one it was. Reply (3) likewise runs on
				// into comment (4).
				case 0:
					;
				case 1:
					toggleLike(action, intent);
					break;
				case 2:
					replyChatNotification(intent);
					break;
				case 3:
					;
				case 4:
					processCommentNotification(intent);
			}

		}
	}

	private void processCommentNotification(Intent intent) {
		InstanceProvider.getInstance(NotificationService.this).getBackgroundOperationsManager().processCommentNotification(intent);
	}

	private void replyChatNotification(Intent intent) {
		InstanceProvider.getInstance(this).getInlineReplyChatManager().sendMessage(intent);
	}

	private void toggleLike(String action, Intent intent) {
		InstanceProvider.getInstance(NotificationService.this).getBackgroundOperationsManager().toggleLike(action, intent);
	}

	@Override
	public void onDestroy() {
		// cleanup also calls super.onDestroy, so the notification is persisted only after the
		// service's own teardown has finished.
		cleanup();
		StatusBarNotification.getInstance(this).persist(this);
	}

	private void cleanup() {
		Log.d(TAG, "Service destroyed");
		InstanceProvider.getInstance(this).destroy();

		if (!ConvoMain.isApplicationInValidState()) {
			LoginInformation.setCurrentLoginResponse(getApplicationContext(), new LoginResponse());
			CookieHandler.setDefault(null);
		}

		super.onDestroy();
	}
}
