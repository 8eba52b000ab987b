/*
 * Tracks the status-bar notifications for chats and feed items in one process-wide instance, shows
 * each chat or feed key as its own notification, and folds them into one aggregated inbox
 * notification once too many keys are tracked. Every notification id comes from one shared
 * counter, which returns to zero only when no chat, feed or aggregate is tracked. Incoming
 * messages go through showChatNotification or showFeedNotification, and the clear and canceled
 * methods undo that tracking. A sound or vibration is dropped when it follows the previous one too
 * closely. getInstance restores state from JSON stored in a database, and persist writes it back;
 * the stored version must equal VERSION or the stored state is dropped.
 */
package com.welrelor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.synodor.android.R;
import com.synodor.android.model.notifications.ChatNotificationInbox;
import com.synodor.android.model.notifications.ChatsNotificationInbox;
import com.synodor.android.model.notifications.FeedNotification;
import com.synodor.android.model.notifications.FeedNotificationInbox;
import com.synodor.android.util.BitmapUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.synodor.persistence.dao.impl.NotificationDAO;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Manages {@link FeedNotification} and {@link ChatNotificationInbox} updates
 * using pre-defined {@link StatusNotificationIntent} APIs.
 * 
 */
public class StatusBarNotification
{
	
	public static final String	TAG						= StatusBarNotification.class.getSimpleName();
	
	/**
	 * Every notify and cancel here passes one of these tags with the id, and Android matches a
	 * notification by tag and id together, so chat id 3 and feed id 3 are separate notifications.
	 */
	public static final String	FEED_TAG				= "FEED";
	public static final String	CHAT_TAG				= "CHAT";
	
	// if Android Version is N or later use only aggregated Notifications
	private static final int	MAX_CHAT_NOTIF_COUNT	= OSUtils.isAndroidNOrLater() ? 1 : 5;
	/**
	 * On Android N or later the limit is 1, so aggregation starts almost at once; otherwise 5.
	 * Chats aggregate when the map holds more than the limit, feeds when it already holds at least
	 * the limit: before N the sixth distinct chat key, or a feed arriving while 5 are tracked,
	 * creates the inbox.
	 */
	private static final int	MAX_FEED_NOTIF_COUNT	= OSUtils.isAndroidNOrLater() ? 1 : 5;
	
	/**
	 * Saved with the data by persist; a different stored version makes loadPreferences cancel all
	 * notifications and start empty.
	 */
	private static final int	VERSION					= 2;
	
	private static final String	PREFERENCE_NAME			= "NOTIFICATIONS";
	/**
	 * In milliseconds; see updateAlertSetting.
	 */
	private static final long	SOUND_ALERT_DELAY		= 2000;
	

	
	/**
	 * Set after each chat or feed notification; starting at 0 means the first notification is
	 * never silenced.
	 */
	private long previousNotificationTime = 0;
	
	/**
	 * Chat key to its per-chat inbox; only keys in this map are counted toward
	 * MAX_CHAT_NOTIF_COUNT and cancelled by key.
	 */
	private Map<String, ChatNotificationInbox>	chatNotificationMap			= new HashMap<String, ChatNotificationInbox>(
																					MAX_CHAT_NOTIF_COUNT);
	/**
	 * Non-null only while the aggregated chat notification is shown; from then on, new chat
	 * messages are also added to it.
	 */
	private ChatsNotificationInbox				chatsNotificationInbox		= null;
	private Map<String, FeedNotification>		feedNotifications			= new HashMap<>(MAX_FEED_NOTIF_COUNT);
	private FeedNotificationInbox				feedNotificationInbox		= null;
	/**
	 * Next id to hand out; handed out by getNextNotificationId and cleared by
	 * mayBeResetNotificationId and clearAllNotifiacations.
	 */
	private int									notificationId;
	
	private static StatusBarNotification		instance;
	
	// singleton
	private StatusBarNotification()
	{
	}
	/**
	 * Loads once on the first call; later calls ignore the context. loadPreferences never returns
	 * null, so callers get an instance on every path.
	 */
	public synchronized static StatusBarNotification getInstance(Context context)
	{
		if (instance == null)
		{
			instance = NotificationPreferenceUtil.loadPreferences(context);
		}
		
		return instance;
	}
	
	/**
	 * Saves the singleton field, which is the same object as this once getInstance has run.
	 */
	public synchronized void persist(Context context)
	{
		NotificationPreferenceUtil.savePreferences(context, instance, VERSION);
	}
	
	/**
	 * Called when any chat message is received in real time
	 * <p>
	 * If message not present in map i.e. the first message of this chat add the
	 * entry to map. Else add the new message to this chat entry in map. Also
	 * set ChatNotificationInbox Variable.
	 * <br/>
	 * If ChatsNotificationInbox is not null {i.e. if number of chats messages
	 * are more than max allowed} add this chat to ChatsNotificationInbox.
	 * </p>
	 */
	public synchronized void showChatNotification(Context context, String key, String messageId, String senderId,
	        String message, String iconUrl, String largeIconUrl, String senderName, String messageType,
	        String roomTitle, String notificationType, String notificationAction, String onLinemessageStatus)
	{
		// Looked up before the deletion pass below, which edits stored messages in place rather
		// than replacing this entry.
		ChatNotificationInbox chatNotificationInbox = chatNotificationMap.get(key);
		
		// A status of "1" rewrites every stored message, in every chat, whose ID matches
		// messageId. The name is the text before the first colon: message "Ann: hi" gives "Ann:
		// This message was deleted", and message itself is replaced so the notification shown next
		// carries that text. StringTokenizer skips leading colons, so only an empty or all-colon
		// message leaves the name empty.
		if (onLinemessageStatus != null && onLinemessageStatus.equalsIgnoreCase("1"))
		{
			Iterator<Map.Entry<String, ChatNotificationInbox>> mapIterator = chatNotificationMap.entrySet().iterator();
			while (mapIterator.hasNext())
			{
				Map.Entry<String, ChatNotificationInbox> thisEntry = mapIterator.next();
				ChatNotificationInbox notificationInbox = thisEntry.getValue();
				for (ChatNotificationInbox.NotificationMessage notificationMessage : notificationInbox.getMessages())
				{
					if (notificationMessage.getMessageID().equalsIgnoreCase(messageId))
					{
						
						StringTokenizer tokenizer = new StringTokenizer(message == null ? "" : message, ":");
						String userName = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
						if (!userName.equalsIgnoreCase(""))
						{
							notificationMessage.setMessage(userName + ": This message was deleted");
							message = userName + ": This message was deleted";
							notificationInbox.setLatestMessage(userName + ": This message was deleted");
							thisEntry.setValue(notificationInbox);
						}
						else
						{
							notificationMessage.setMessage("This message was deleted");
						}
						
					}
				}
			}
		}
		
		// An error_chat notification takes a fresh id and is never put in the map, so it is not
		// aggregated and not cleared by key.
		if ("error_chat".equals(notificationType))
		{
			/*
			 * If the Notification Type is error_chat then build the error
			 * notification, otherwise the regular logic of showing the
			 * notification is executed
			 */
			ChatNotificationInbox notificationInbox = new ChatNotificationInbox(getNextNotificationId(), key,
			        senderId, message, iconUrl, largeIconUrl, senderName, messageType, roomTitle, messageId,
			        onLinemessageStatus);
			showErrorChatNotification(context.getApplicationContext(), notificationInbox, notificationAction);
		}
		else
		{
			// An existing chat keeps its notification id, so posting it again replaces the old
			// notification rather than adding one.
			if (chatNotificationInbox != null)
			{
				chatNotificationInbox.init(chatNotificationInbox.getNotificationId(), key, senderId, message, iconUrl,
				        largeIconUrl, senderName, roomTitle, messageId, onLinemessageStatus);
				// On N or later, a message for an already tracked chat returns here, skipping the
				// aggregate and leaving previousNotificationTime unchanged.
				if (OSUtils.isAndroidNOrLater())
				{
					showChatNotification(context.getApplicationContext(), chatNotificationInbox);
					
					return;
				}
			}
			else
			{
				chatNotificationInbox = new ChatNotificationInbox(getNextNotificationId(), key, senderId, message,
				        iconUrl, largeIconUrl, senderName, messageType, roomTitle, messageId, onLinemessageStatus);
				// A new chat whose status is "1" is shown once but never tracked, so it does not
				// count toward aggregation.
				if (!"1".equalsIgnoreCase(onLinemessageStatus))
				{
					chatNotificationMap.put(key, chatNotificationInbox);
				}
				
			}
			
			if (chatsNotificationInbox != null)
			{
				chatsNotificationInbox.addChatNotification(key, chatNotificationInbox, true, onLinemessageStatus);
				showChatNotification(context.getApplicationContext(), chatsNotificationInbox, false);
			}
			else if (chatNotificationMap.size() > MAX_CHAT_NOTIF_COUNT)
			{
				chatsNotificationInbox = new ChatsNotificationInbox(chatNotificationMap, getNextNotificationId(),
				        onLinemessageStatus);
				// Below API 20 (KITKAT_WATCH) the aggregate is posted with alertOnce true, which
				// also cancels and forgets every individual chat notification, so only the
				// aggregate remains.
				boolean alertOnly = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
				showChatNotification(context.getApplicationContext(), chatsNotificationInbox, alertOnly);
			}
			
			if (chatNotificationInbox.getLatestMessage() != null)
			{
				// Once an aggregate exists, a per-chat notification is still posted on API 20 and
				// later, but not on older versions, where the aggregate replaced the individual
				// ones.
				if (chatsNotificationInbox == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
				{
					showChatNotification(context.getApplicationContext(), chatNotificationInbox);
				}
			}
			
		}
		previousNotificationTime = System.currentTimeMillis();
		
	}
	
	/*
	 * Method to build Notification for ErrorMessages
	 */
	private void showErrorChatNotification(Context context, ChatNotificationInbox chatNotificationInbox,
	        String notificationActionType)
	{
		try
		{
			Notification.Builder notificationBuilder = null;
			// Only building is done under the lock; the icon fetch and the posting run outside it.
			synchronized (this)
			{
				
				notificationActionType = notificationActionType == null ? "" : notificationActionType;
				
				notificationBuilder = StatusNotificationIntent.buildChatNotification(context, chatNotificationInbox,
				        notificationActionType);
				
			}
			
			// Error notifications pass no icon URL or sender name to the large-icon lookup.
			setLargeIconAndShow(context, null, null, chatNotificationInbox.getNotificationId(), notificationBuilder,
			        CHAT_TAG);
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception while generating chat notification", e);
		}
	}
	
	/**
	 * Post-increment: returns the current value and then advances it, e.g. 0 then 1. Not
	 * synchronized itself; each caller here already holds the instance lock.
	 */
	private int getNextNotificationId()
	{
		return notificationId++;
	}
	
	/**
	 * Posts the aggregated chat notification directly, without the large-icon step used for single
	 * chats.
	 */
	public synchronized void showChatNotification(Context context, ChatsNotificationInbox chatsNotificationInbox,
	        boolean alertOnce)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		Notification notification = StatusNotificationIntent.buildChatNotification(context, chatsNotificationInbox);
		
		updateAlertSetting(notification);
		
		notificationManager.notify(CHAT_TAG, chatsNotificationInbox.getNotificationId(), notification);
		if (alertOnce)
		{
			// Entries leave chatNotificationMap, but the aggregate keeps its own copy of the
			// chats.
			clearIndividualChatNotifications(context);
		}
	}

	/**
	 * Within 2000 ms of the previous notification, defaults become lights only and the sound is
	 * removed. Example: previous at 10000 and now 11500 gives 1500 < 2000, so it is silent; at
	 * 12000 the gap is 2000 and the normal alert stays.
	 */
	private void updateAlertSetting(Notification notification) {
		if (System.currentTimeMillis() - previousNotificationTime < SOUND_ALERT_DELAY)
		{
			notification.defaults = 0;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.sound = null;
		}
	}

	/**
	 * Single chat notification
	 */
	public void showChatNotification(Context context, ChatNotificationInbox chatNotificationInbox)
	{
		try
		{
			Notification.Builder notificationBuilder = null;
			synchronized (this)
			{
				notificationBuilder = StatusNotificationIntent.buildChatNotification(context, chatNotificationInbox,
				        null);
			}
			setLargeIconAndShow(context, chatNotificationInbox.getIcon(), chatNotificationInbox.getLastSenderName(),
			        chatNotificationInbox.getNotificationId(), notificationBuilder, CHAT_TAG);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception while generating chat notification", e);
		}
	}
	
	/**
	 * Builds under the lock in separate blocks rather than holding it for the whole call. Error
	 * items return early; otherwise the item may join the aggregate and may also be shown or
	 * merged as its own notification.
	 */
	public void showFeedNotification(Context context, FeedNotification feedNotification, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = createChannel();
			
			notificationManager.createNotificationChannel(channel);
		}
		
		String category = intent.getStringExtra("category");
		
		boolean isErrorNotification;
		isErrorNotification = "error_comment".equals(category);
	
		if (isErrorNotification)
		{
			String errorText = intent.getStringExtra("data");
			synchronized (this)
			{
				// Error feed notifications get a fresh id, are not stored in feedNotifications,
				// and return before previousNotificationTime is updated.
				feedNotification.setNotificationId(getNextNotificationId());
			}
			Notification.Builder notificationBuilder = StatusNotificationIntent.buildFeedNotification(context,
					feedNotification, errorText, intent.getStringExtra("notificationAction"));
			setLargeIconAndShow(context, null, null, feedNotification.getNotificationId(), notificationBuilder,
					FEED_TAG);
			return;
		}
		else if (feedNotificationInbox != null)
		{
			synchronized (this)
			{
				feedNotificationInbox.addItem(feedNotification);
				Notification notification = StatusNotificationIntent.buildFeedNotificationInbox(context,
				        feedNotificationInbox);
				updateAlertSetting(notification);

				notificationManager.notify(FEED_TAG, feedNotificationInbox.getNotificationId(), notification);
			}
		}
		else if (feedNotifications.size() >= MAX_FEED_NOTIF_COUNT)
		{
			synchronized (this)
			{
				if (feedNotificationInbox == null)
				{
					feedNotificationInbox = new FeedNotificationInbox(getNextNotificationId());
					feedNotificationInbox.addAllItems(feedNotifications.values());
				}
				feedNotificationInbox.addItem(feedNotification);
				Notification notification = StatusNotificationIntent.buildFeedNotificationInbox(context,
						feedNotificationInbox);
				updateAlertSetting(notification);
				notificationManager.notify(FEED_TAG, feedNotificationInbox.getNotificationId(), notification);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
				{
					// On older android versions individual notifications are
					// cleared once they are aggregated.
					clearIndividualFeedNotifications(context);
				}
			}
		}
		// An individual notification is posted when no aggregate exists, or on API 20 and later
		// even with one. On older versions the branch above already cleared the individual ones.
		if (feedNotificationInbox == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			FeedNotification feedNotification2;
			String key = feedNotification.getKey();
			Notification.Builder notificationBuilder = null;
			
			synchronized (this)
			{
				feedNotification2 = feedNotifications.get(key);
				
				// A repeat key merges into the stored notification and keeps its id, so the shown
				// notification is updated in place; a new key gets a new id and is tracked.
				if (feedNotification2 != null)
				{
					feedNotification2.aggregateNotification(feedNotification);
					feedNotification = feedNotification2;					
					
				}
				else
				{
					feedNotification.setNotificationId(getNextNotificationId());
					feedNotifications.put(key, feedNotification);
					
				}
				
				notificationBuilder = StatusNotificationIntent.buildFeedNotification(context, feedNotification, null,
				        null);
			}
			
			setLargeIconAndShow(context, feedNotification.getLargeIconUrl(), feedNotification.getLastSenderName(),
			        feedNotification.getNotificationId(), notificationBuilder, FEED_TAG);
			
		}
		
		previousNotificationTime = System.currentTimeMillis();
	}

	/**
	 * Makes every notification auto-cancel, puts it on the shared channel on O or later, adds a
	 * large icon from the URL and sender name, applies the sound throttle, then posts under the
	 * given tag and id. Any failure, including in the icon lookup, is logged and that notification
	 * is not posted.
	 */
	private void setLargeIconAndShow(Context context, String largeIconUrl, String senderName, int notificationId2,
	        Notification.Builder notificationBuilder, String tag)
	{
		NotificationManager notificationManager = (NotificationManager) context
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Same channel id and settings as createChannel, so both paths post to one channel.
			String channelId = "chanellid";
			NotificationChannel channel = new NotificationChannel(channelId, "Convo",
			        NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(R.color.convo_blue);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			
			notificationManager.createNotificationChannel(channel);
			notificationBuilder.setChannelId(channelId);
		}
		try
		{
			notificationBuilder.setLargeIcon(BitmapUtil.getLargeNotificationIcon(context, largeIconUrl, senderName));
			
			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			updateAlertSetting(notification);
			notificationManager.notify(tag, notificationId2, notification);
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception while generating feed notification.", e);
		}
	}
	
	/**
	 * Affects only a key still tracked in feedNotifications; it stores the like state and posts
	 * again with the same id, replacing the shown notification.
	 */
	public void updateFeedNotification(Context context, String notificationType, String id, boolean isLiked)
	{
		String key = FeedNotification.makeKey(notificationType, id);
		FeedNotification feedNotification = null;
		synchronized (this)
		{
			feedNotification = feedNotifications.get(key);
		}
		if (feedNotification != null)
		{
			feedNotification.setLikedByMe(isLiked);
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			Notification.Builder notificationBuilder = null;
			synchronized (this)
			{
				notificationBuilder = StatusNotificationIntent.buildFeedNotification(context, feedNotification, null,
				        null);
			}
			setLargeIconAndShow(context, feedNotification.getLargeIconUrl(), feedNotification.getLastSenderName(),
			        feedNotification.getNotificationId(), notificationBuilder, FEED_TAG);
		}
		
	}
	
	/**
	 * Drops all tracked state, restarts ids at 0 and cancels every notification this app has
	 * posted, not only those tracked here.
	 */
	public synchronized void clearAllNotifiacations(Context context)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		feedNotificationInbox = null;
		feedNotifications.clear();
		chatsNotificationInbox = null;
		chatNotificationMap.clear();
		notificationId = 0;
		notificationManager.cancelAll();
	}
	
	/**
	 * An item can be tracked under both a post key and a comment key, so both are cleared.
	 */
	public synchronized void clearFeedItemNotifications(Context context, String itemId)
	{
		clearFeedNotification(context, FeedNotification.makeKey("post", itemId));
		clearFeedNotification(context, FeedNotification.makeKey("comment", itemId));
		mayBeResetNotificationId();
	}
	
	/**
	 * Clears a specific individual feed notification
	 * 
	 * @param context
	 * @param key
	 */
	public synchronized void clearFeedNotification(Context context, String key)
	{
		
		FeedNotification feedNotification = feedNotifications.get(key);
		if (feedNotification != null)
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.cancel(FEED_TAG, feedNotification.getNotificationId());
			
			feedNotificationCanceled(context, key, false);
			
			if (feedNotifications.isEmpty())
			{
				clearAllAggregatedFeedNotifications(context);
				
			}
		}
		mayBeResetNotificationId();
	}
	
	/**
	 * Clears all aggregated feed notifications. If aggregated notifications is
	 * cleared, all individual notifications are also cleared.
	 * 
	 * @param context
	 */
	public synchronized void clearAllAggregatedFeedNotifications(Context context)
	{
		if (feedNotificationInbox != null)
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.cancel(FEED_TAG, feedNotificationInbox.getNotificationId());
			feedNotificationInbox = null;
			feedNotifications.clear();
			mayBeResetNotificationId();
		}
	}
	
	/**
	 * Clears all individual feed notifications. Does not cancel any aggregated
	 * feed notifications.
	 * 
	 * @param context
	 */
	public synchronized void clearIndividualFeedNotifications(Context context)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		for (FeedNotification feedNotification : feedNotifications.values())
		{
			notificationManager.cancel(FEED_TAG, feedNotification.getNotificationId());
		}
		feedNotifications.clear();
		mayBeResetNotificationId();
	}
	
	public synchronized void clearIndividualChatNotifications(Context context)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		for (ChatNotificationInbox chatNotificationInbox : chatNotificationMap.values())
		{
			notificationManager.cancel(CHAT_TAG, chatNotificationInbox.getNotificationId());
		}
		chatNotificationMap.clear();
		mayBeResetNotificationId();
	}
	
	/**
	 * Removing the last tracked chat while an aggregate exists also cancels the aggregate;
	 * otherwise the id counter may reset.
	 */
	public synchronized void clearChatNotification(Context context, String key)
	{

		ChatNotificationInbox notif = chatNotificationMap.remove(key);
		if (notif != null)
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.cancel(CHAT_TAG, notif.getNotificationId());
			
			if (chatNotificationMap.isEmpty() && chatsNotificationInbox != null)
			{
				clearAggregatedChatNotification(context);
			}
			else
			{
				mayBeResetNotificationId();
			}
		}
	}
	
	/**
	 * Resets the notification count in status bar to zero if there are no
	 * notifications currently.
	 */
	private void mayBeResetNotificationId()
	{
		// reset to zero
		if (chatNotificationMap.isEmpty() && chatsNotificationInbox == null && feedNotificationInbox == null
		        && feedNotifications.isEmpty())
		{
			notificationId = 0;
		}
	}
	
	public synchronized void clearAggregatedChatNotification(Context context)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		if (chatsNotificationInbox != null)
		{
			notificationManager.cancel(CHAT_TAG, chatsNotificationInbox.getNotificationId());
			chatsNotificationInbox = null;
			chatNotificationMap.clear();
		}
		mayBeResetNotificationId();
	}
	
	/**
	 * With a null key, the aggregate and all entries are forgotten, and the aggregate is cancelled
	 * only if cancelAggregated is true. With a key, that entry is forgotten and cancelled only if
	 * cancelAggregated is true. If this empties the map while an aggregate exists, the method
	 * calls itself with a null key to cancel the aggregate; that call resets the counter, so this
	 * one does not.
	 */
	public synchronized void feedNotificationCanceled(Context context, String key, boolean cancelAggregated)
	{
		boolean mayBeReset = true;
		
		if (feedNotificationInbox != null && key == null)
		{
			if (cancelAggregated)
			{
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				
				notificationManager.cancel(FEED_TAG, feedNotificationInbox.getNotificationId());
			}
			
			feedNotificationInbox = null;
			feedNotifications.clear();
		}
		else if (key != null)
		{
			FeedNotification removedNotif = feedNotifications.remove(key);
			if (removedNotif != null && cancelAggregated)
			{
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				notificationManager.cancel(FEED_TAG, removedNotif.getNotificationId());
			}
			if (feedNotifications.isEmpty() && feedNotificationInbox != null)
			{
				
				feedNotificationCanceled(context, null, true);
				mayBeReset = false;
				
			}
		}
		
		if (mayBeReset)
		{
			mayBeResetNotificationId();
		}
	}
	
	/**
	 * Like feedNotificationCanceled, but a null key with no aggregate falls into the key branch;
	 * HashMap accepts a null key, so the remove returns null and nothing is cancelled.
	 */
	public synchronized void chatNotificationCanceled(Context context, String key, boolean cancelAggregated)
	{
		boolean mayBeReset = true;
		if (chatsNotificationInbox != null && key == null)
		{
			if (cancelAggregated)
			{
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				notificationManager.cancel(CHAT_TAG, chatsNotificationInbox.getNotificationId());
			}
			
			chatsNotificationInbox = null;
			chatNotificationMap.clear();
		}
		else
		{
			ChatNotificationInbox removedNotif = chatNotificationMap.remove(key);
			if (removedNotif != null && cancelAggregated)
			{
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				notificationManager.cancel(CHAT_TAG, removedNotif.getNotificationId());
			}
			if (chatNotificationMap.isEmpty() && chatsNotificationInbox != null)
			{
				
				chatNotificationCanceled(context, null, true);
				mayBeReset = false;
				
			}
		}
		
		if (mayBeReset)
		{
			mayBeResetNotificationId();
		}
	}
	
	/**
	 * Runs only on an instance parsed from stored JSON, before it is returned by getInstance.
	 */
	private void init()
	{
		if (chatsNotificationInbox != null)
		{
			chatsNotificationInbox.init();
		}
	}
	
	/**
	 * @return the notification channel on Android O or later, otherwise null
	 */
	private NotificationChannel createChannel()
	{
		NotificationChannel channel = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String channelId = "chanellid";
			channel = new NotificationChannel(channelId, "Convo", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(R.color.convo_blue);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			
		}
		return channel;
	}
	
	/**
	 * Cancels with a null tag, which Android treats as a separate notification from ones posted
	 * here under FEED_TAG or CHAT_TAG with the same id.
	 */
	public void ClearDeleteNotification(int deleteNotificationId, Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(deleteNotificationId);
	}
	
	
	/**
	 * Keeps the JSON state in a database row under the key "data" and the version number in
	 * SharedPreferences.
	 */
	private static class NotificationPreferenceUtil
	{
		private static final String	KEY_DATA		= "data";
		private static final String	KEY_VERSION	= "version";
		
		
		/**
		 * A data string still in SharedPreferences is removed there; the value read from the
		 * database replaces it. Only if that read throws is the preferences value used.
		 */
		public static StatusBarNotification loadPreferences(Context context)
		{
			SharedPreferences preferences = getSharedPreferences(context);
			int version = preferences.getInt(KEY_VERSION, 0);
			String data = preferences.getString(KEY_DATA, null);
			
			/*
			 * Loading from data base
			 */
			if (data != null)
			{
				preferences.edit().remove(KEY_DATA).apply();
			}
			try
			{
				data = loadFromDB(context, KEY_DATA);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception while reading notification data from data base.", e);
			}
			
			// The version defaults to 0 when none is stored, so a first run never matches VERSION
			// 2 and starts empty.
			if (version != VERSION)
			{
				return versionChanged(version, VERSION, data, context);
			}
			else
			{
				return preferencesLoaded(data);
			}
		}
		
		/**
		 * @param context
		 * @param key
		 *            key of the stored json
		 * @return the stored json
		 */
		private static String loadFromDB(Context context, String key)
		{
			NotificationDAO notificationDAO = new NotificationDAO(context, key);
			String jsonValue = notificationDAO.read(key);
			notificationDAO.close();
			return jsonValue;
		}
		
		private static SharedPreferences getSharedPreferences(Context context)
		{
			// The file name is the package name followed by PREFERENCE_NAME.
			return context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		
		/**
		 * Null, empty or malformed JSON gives a fresh empty instance; only JsonSyntaxException is
		 * caught, so other parse errors reach the caller.
		 */
		private static StatusBarNotification preferencesLoaded(String data)
		{
			StatusBarNotification statusBarNotification = null;
			if (!TextUtils.isEmpty(data))
			{
				try
				{
					statusBarNotification = JSONParserUtils.getSpecialGsonParser()
					        .fromJson(data, StatusBarNotification.class);
				}
				catch (JsonSyntaxException e)
				{
					Log.e(TAG, "Exception while reading json data for notification. RegionTagModel: " + data, e);
				}
			}
			if (statusBarNotification == null)
			{
				return new StatusBarNotification();
			}
			else
			{
				statusBarNotification.init();

			}
			return statusBarNotification;
		}
		
		/**
		 * The version numbers and the data are not used; everything shown is cancelled and an
		 * empty instance returned.
		 */
		private static StatusBarNotification versionChanged(int version, int current, String data, Context context)
		{
			NotificationManagerCompat.from(context).cancelAll();
			return new StatusBarNotification();
		}
		
		/**
		 * The version is stored only after the database write succeeds; on failure it is logged
		 * and the stored version is left as it was.
		 */
		public static void savePreferences(Context context, StatusBarNotification statusBarNotification,
		        int currentVersion)
		{
			SharedPreferences preferences = getSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			String data = JSONParserUtils.toJSON(statusBarNotification);
			
			/*
			 * saving to data base
			 */
			try
			{
				saveToDB(context, KEY_DATA, data);
				editor.putInt(KEY_VERSION, currentVersion);
				editor.apply();
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception while writing json data of notification to database. RegionTagModel: " + data, e);
			}
		}
		
		/**
		 * The parameter shadows the KEY_DATA constant; callers here pass that same constant.
		 */
		private static void saveToDB(Context context, String KEY_DATA, String data)
		{
			NotificationDAO notificationDAO = new NotificationDAO(context, KEY_DATA);
			notificationDAO.create(data);
			notificationDAO.close();
		}
		
	}
	
}
