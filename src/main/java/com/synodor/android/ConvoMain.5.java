package com.synodor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.AudioCallInterface;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConvoMain extends ConvoBaseFragmentActivity implements
		OnChildHandlingScroll, FragmentCallback,
		ConvoSearchManagerCallback, AppSessionManagerCallback,
		ConvoLinkMovementMethodListener, FeedManagerListener,
		RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
		ActivityCompat.OnRequestPermissionsResultCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnClickIndicator,
		StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

	private static final String LOG_TAG = ConvoMain.class.getSimpleName();

	private static boolean mIsInForegroundMode = true;

	public static ConvoMain context = null;

	Timer currentTimer;

	private int containerViewOriginalHeight;

	/* Native Calling */
	private static AudioCallInterface audioCallListener;

	@Override
	public void received(ChatManager manager, final ChatMessage message,
			Chat chat) {
		// Call system messages are dropped before any other check, so none of the branches below
		// ever sees them.
		if (CallSystemMessages.isCallSystemMessage(message.getSystemMessage())) {
			return;
		}
		UserManager userManager = ConvoInstanceFactory.getInstance(this)
				.getUserManager();

		// Code 102 from another user opens the audio call screen and returns before any in-app
		// notification is considered.
		if ((!(message.getSenderId().equals(userManager.getThisUser()
				.getUserId())))
				&& (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage)
				&& (message.getSystemMessage() == 102)) {
			openAudioCallActivity(message, message.getSenderId(),
					chat.getChatId());
			return;
		}

		if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage
				&& (message.getSystemMessage() == 104 || message
						.getSystemMessage() == 105)) {
			// Only closes the audio screen when the sender matches the logged-in user, compared
			// case-insensitively, and a listener is set. The listener is cleared so a repeated
			// message does nothing.
			if (audioCallListener != null
					&& LoginInformation
							.getCurrentLoginData()
							.getUser()
							.getUserId()
							.equalsIgnoreCase(message.getSenderId())) {
				audioCallListener.closeAudioActivity(chat);
				audioCallListener = null;
			}
			return;
		}
		// In-app alerts appear only while this activity is visible and only for plain messages.
		// They are skipped when the message asks to skip, when the chat is muted, or when that
		// chat is already open on screen.
		if (!message.isSkipNotification() && isVisible
				&& !(currentChatId != null && chat.getChatId().equals(currentChatId) && chat.isInUi()) && !chat.isMuted()
				&& (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage)) {
			if (message.getSenderId().equals(
					userManager.getThisUser().getUserId()))
				return;

			if (NewPostFragment.isVisible)
				return;

			if (notificationLayout != null) {
				currentNotificationChatId = chat.getChatId();
				runOnUiThread(() -> {
					if (isInAppAllowed()) {
						notificationLayout.show(false, null);
					}
					// The banner content is updated even when the in-app banner itself is not
					// allowed to show.
					notificationLayout.setNotificationChatInformation(message,
							chat);

					if (isInAppSoundAllowed()) {
						AlertSettingsUtils.alertTheUser(this, true, true);
					}

					// A cancelled java.util.Timer cannot schedule again, so a running timer is
					// cancelled and dropped here and a new one is created below. Each new message
					// therefore restarts the 6-second hide countdown instead of stacking several
					// hide tasks.
					if (isTimerRunning) {
						currentTimer.cancel();
						currentTimer = null;
						isTimerRunning = false;
					}
					isTimerRunning = true;
					if (currentTimer == null) {
						currentTimer = new Timer();
					}
					// 6000L is 6 seconds after the most recent message was shown.
					currentTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so hiding the banner is
							// posted back to the UI thread.
							runOnUiThread(() -> hideRTCMessageIfTimeExpired());
						}
					}, 6000L);
				});
			}
		}
	}

	@Override
	public void chatUpdate(ArrayList<String> chats) {
		if (notificationLayout != null)
			notificationLayout.updateMessageIfVisible(chats);
	}

	/* Connection Receiver Codeblock starts here */

	private boolean connectionReceiverRegistered;

	private final BroadcastReceiver mConnectionReceiver;

	private void unregisterConnectionReceiver() {
		// The flag keeps unregister and register paired, so neither runs twice in a row.
		if (connectionReceiverRegistered) {
			getActivity().unregisterReceiver(mConnectionReceiver);
			connectionReceiverRegistered = false;
		}
	}

	private void registerConnectionReceiver() {
		if (!connectionReceiverRegistered) {
			registerIntentsConnectionReciever();
			connectionReceiverRegistered = true;
		}
	}

	private void registerIntentsConnectionReciever() {
		IntentFilter connectionFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mConnectionReceiver, connectionFilter);

	}

	/* Connection Receiver Codeblock ends here */

	public static boolean isInForeground() {
		return mIsInForegroundMode;
	}

	XMPPService mMainService;

	public static boolean canShowNotification() {
		// True when no main activity exists or it is in the background.
		return (context == null || !isInForeground());
	}

	/************************************************************************************************************
	 * Connect And Disconnect XMPP Methods
	 ************************************************************************************************************/

	public void connectToXMPP(User user) {

		// The receiver is registered on the static instance, which may differ from this object.
		if (ConvoMain.context != null)
			ConvoMain.context.registerReceiver();

		if (mMainService != null) {
			// Only reconnect when disconnected (1) or after an authentication failure (5)
			if (mMainService.getConnectionStatus() == 1
					|| mMainService.getConnectionStatus() == 5) {
				Log.i(LOG_TAG, "connectToXMPP - Sending Connect Call");
				final Intent intent = new Intent("com.synodor.android.action.CONNECT");
				XMPPUtils.sendToServiceHandler(ConvoMain.context, intent);
			}
		} else {
			Log.w("ConvoMain",
					"Connect to xmpp called with null main service");
		}
	}

	public void sendToServiceHandler(Intent i) {
		if (i != null) {
			XMPPUtils.sendToServiceHandler(ConvoMain.context, i);
		} else {
			Log.w("XMPPUtil",
					"sendToServiceHandler called with a null intent");
		}
	}

	private boolean xmppReceiverRegistered = false;

	public void disconnectToXMPP(boolean changeUserInterface, boolean isLogout) {

		// The static instance's XMPP receiver is unregistered before the disconnect intent is
		// sent, not this object's.
		if (ConvoMain.context != null && ConvoMain.context.xmppReceiverRegistered)
			ConvoMain.context.unregisterReceiver();

		if (ConvoMain.context != null) {
			final Intent intent = new Intent("com.synodor.android.action.DISCONNECT");
			Log.i(LOG_TAG, "Sending disconnect call, isLogout:" + isLogout);
			XMPPUtils.sendToServiceHandler(ConvoMain.context, intent);
			ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
			// Status 1 is one of the two values that make connectToXMPP send a new connect call.
			if (instance != null)
				instance.updateXMPPConnectionStatus(1);
		} else {
			Log.w("ConvoMain",
					"disconnect to xmpp called with null main service");

		}

		/* Destroy xmpp context */
		if (changeUserInterface) {
			ConvoInstanceFactory conInst = ConvoInstanceFactory.getInstance();
			// The XMPP context is kept when the session is an SSO login.
			if (conInst != null
					&& conInst.getAppSessionManager() != null
					&& !conInst.getAppSessionManager().isSSoLogin()) {
				conInst.destroyXMPPContext(isLogout);
			}
		}
	}

	private void unregisterReceiver() {
		if (xmppReceiverRegistered) {
			try {
				// IllegalArgumentException is caught so a receiver the platform no longer holds
				// does not crash. The flag is cleared either way so a later registerReceiver
				// registers again.
				unregisterReceiver(mXmppreceiver);
			} catch (IllegalArgumentException ie) {
				Log.w(LOG_TAG, "Unable to unregister XMPP receiver", ie);
			}
			xmppReceiverRegistered = false;
		}
	}

	private final BroadcastReceiver mXmppreceiver;

	private void registerReceiver() {
		if (!xmppReceiverRegistered) {
			registerIntents();
			xmppReceiverRegistered = true;
		}
	}

	/**
	 * Create a shortcut Icon on the Desktop, once only
	 */
	private void createShortcutIcon() {
		SharedPreferences prefs = getSharedPreferences("CONVO_SHORTCUT",
				Context.MODE_PRIVATE);
		boolean isAdded = prefs.getBoolean("CONVO_SHORTCUT_ADDED", false);

		// The preference flag makes the shortcut broadcast run once per install of the
		// preferences. The flag is written after sending, whether or not a launcher handles it.
		if (isAdded) {
			return;
		}

		Intent shortcutIntent = new Intent(getApplicationContext(),
				ConvoMain.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent intent = new Intent();
		// Asks the launcher not to add a second shortcut with the same intent.
		intent.putExtra(Intent.EXTRA_SHORTCUT_DUPLICATE, false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, "Convo");
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), R.drawable.ic_launcher));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(intent);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CONVO_SHORTCUT_ADDED", true);
		editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		UIUtils.setIsPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		adjustOnConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	private void adjustOnConfigurationChanged() {
		// The stored height is cleared because it was taken under the previous configuration.
		containerViewOriginalHeight = 0;
		adjustUnreadCountIndicator();
	}
}
