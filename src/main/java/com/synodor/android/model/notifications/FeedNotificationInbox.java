/*
 * Collects `FeedNotification` objects under one notification id and renders them as a single
 * inbox-style system notification. `addItem` puts each item into a queue created with size 7,
 * while `itemsCount` counts every item added. `makeNotification` fills a `Notification.Builder`
 * using the latest item for the ticker and `getStyle` for the lines. It reads
 * `latestfeedNotification` directly, so at least one item must be added first.
 */
package com.synodor.android.model.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.synodor.android.R;
import com.synodor.android.util.OSUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class FeedNotificationInbox {

    private FeedNotification latestfeedNotification;
    /**
     * Counts every `addItem` call, independent of how many entries the queue holds; it feeds the
     * content text, the badge number and the overflow summary.
     */
    private int itemsCount;
    private final int notificationId;
    private NotificationCircularFifoQueue<FeedNotification> feedNotificationList;

    public FeedNotificationInbox(int notificationId) {
        this.itemsCount = 0;
        this.feedNotificationList = new NotificationCircularFifoQueue<>();
        this.notificationId = notificationId;
    }

    public void addItem(FeedNotification feedNotification) {
        this.feedNotificationList.add(feedNotification);
        this.latestfeedNotification = feedNotification;
        this.itemsCount ++;
    }

    /**
     * Sorts by `FeedNotification` natural order (oldest timestamp first) before adding, so
     * `latestfeedNotification` ends as the newest item.
     */
    public void addAllItems(Collection<FeedNotification> items) {
        Object[] objects = items.toArray();
        Arrays.sort(objects);
        for (Object object : objects) {
            addItem((FeedNotification) object);
        }
    }

    public void makeNotification(Context context, Notification.Builder builder, PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.convo_blue))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setTicker(latestfeedNotification.getContentText())
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentText(this.itemsCount + " new notifications")
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(getStyle(context));
        // Badge number is set only when more than one item has been added.
        if(itemsCount > 1) {
            builder.setNumber(itemsCount);
        }
        // Before Android N the app name is set as the content title; from N the system shows the
        // app name in the notification header.
        if(!OSUtils.isAndroidNOrLater()) {
            builder.setContentTitle(context.getString(R.string.app_name));
        }
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public FeedNotification getLatestfeedNotification() {
        return latestfeedNotification;
    }

    public Notification.InboxStyle getStyle(Context context) {
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        if(!OSUtils.isAndroidNOrLater()) {
            // Example: 10 items give "3 more notifications."; 8 give "1 more notification.". The
            // summary is shown only before Android N.
            if (itemsCount > 7) {
                int moreCount = itemsCount - 7;
                StringBuilder summaryText = new StringBuilder().append(moreCount).append(" more ").append(moreCount > 1 ? "notifications." : "notification.");
                inboxStyle.setSummaryText(summaryText.toString());
            }
        }
        Object[] objects = feedNotificationList.toArray();
        // Reverse natural order puts the newest item on the first line.
        Arrays.sort(objects, Collections.reverseOrder());
        for(Object object : objects) {
            CharSequence formatedMessage = ((FeedNotification)object).getFormatedContentText();
            inboxStyle.addLine(formatedMessage);
        }
        return inboxStyle;
    }
}
