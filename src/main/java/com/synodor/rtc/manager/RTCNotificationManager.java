/*
 * Sends and receives app-wide notifications over one pubsub node that it creates and owns. connect
 * subscribes the node. Sends are posted to the RTC queue and published only once the node is
 * synchronized. Items the node receives are filtered to drop those published by the active user,
 * then handed to every registered delegate on the main thread. The remaining node callbacks are
 * ignored.
 */
package com.synodor.rtc.manager;

import android.os.Handler;
import android.os.Looper;

import com.synodor.android.XMPPStatus;
import com.synodor.rtc.delegate.NodeDelegate;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.Node;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RTCNotificationManager implements NodeDelegate {

    /**
     * A set, so adding the same delegate twice still notifies it once per batch.
     */
    private Set<RTCNotificationManagerDelegate> multicastDelegate = new HashSet<>();
    private TimestampManager timestampManager;
    private Node node;
    private Handler rtcQueue;
    private Handler mainHandler;

    public RTCNotificationManager(PubsubManager pubsubManager, TimestampManager timestampManager, Handler rtcQueue, XMPPStatus xmppStatus) {
        this.timestampManager = timestampManager;
        this.rtcQueue = rtcQueue;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // This manager is passed as the node's delegate, so node events arrive in the methods
        // below.
        this.node = new Node(null, "notificaitons", pubsubManager, this, this.rtcQueue, xmppStatus);
    }

    public void addDelegate(RTCNotificationManagerDelegate delegate) {
        this.multicastDelegate.add(delegate);
    }

    public void removeDelegate(RTCNotificationManagerDelegate delegate) {
        this.multicastDelegate.remove(delegate);
    }

    public void connect() {
        this.node.subscribe();
    }

    public void sendNotificationWithPayload(final String payload) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the node is not yet synchronized, the payload is dropped rather than queued
                // for later.
                if(node.isSynchronized()) {
                    MessageItem messageItem = new MessageItem(node.getSharedID(), XMPPUtils.getUUID(), XMPPUtils.getActiveUserJid(null),  timestampManager.UTCTimestamp(), payload);
                    node.publishItem(messageItem);
                }
            }
        };
        rtcQueue.post(runnable);
    }

    @Override
    public void nodeReceivedMessageItems(Node node, List<MessageItem> messageItems) {
        final List<MessageItem> messageItemsToDispatch = new ArrayList<>();
        for(MessageItem messageItem : messageItems) {
            // Removes the user's own echoes, so a sender is not notified of its own publish.
            if(!messageItem.getPublisherID().equals(XMPPUtils.getActiveUserJid(null))) {
                messageItemsToDispatch.add(messageItem);
            }
        }

        if(messageItemsToDispatch.size() > 0) {
            // Delegates run on the main looper thread; an empty filtered batch posts nothing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for(RTCNotificationManagerDelegate r : multicastDelegate) {
                        r.rtcNotificationManagerDidReceiveNotificationItems(messageItemsToDispatch);
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribed() {
        //nothing here
    }

    @Override
    public void nodeChangedSynchronization(Node node) {
        //nothing here
    }

    @Override
    public void itemRetract(final String itemID) {
        //nothing here
    }

    public void destroy() {
        this.multicastDelegate.clear();
        // The delegate set is cleared first, so a batch already posted to the main thread finds no
        // one to notify.
        this.node.destroy();
    }

    @Override
    public void nodeReconnecting(Node node) {

    }
}
