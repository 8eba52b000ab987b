package com.synodor.rtc.delegate;

import com.synodor.rtc.model.MessageItem;

import java.util.List;

/**
 * Delegate interface for notifications for XMPP real time notification messages
 */

public interface RTCNotificationManagerDelegate {

    /**
     * Called when new realtime notification messages are received from the server
     * @param messageItems
     */
    void rtcNotificationManagerDidReceiveNotificationItems(List<MessageItem> messageItems);

}
