package com.synodor.rtc.delegate;

import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.Node;

import java.util.List;

/**
 * Callbacks from a Node to its owner. RTCNotificationManager implements this but acts only in
 * nodeReceivedMessageItems; its other methods are empty.
 */
public interface NodeDelegate {

    /**
     * Called when message items have been received for the node
     * @param node
     * @param messageItems
     */
    void nodeReceivedMessageItems(Node node, List<MessageItem> messageItems);

    /**
     * Called when this node has been unsubscribed from
     */
    void unsubscribed();

    /**
     * Called when the node has been synchronized to or has fallen out of synchronization with the server
     * @param node
     */
    void nodeChangedSynchronization(Node node);

    /**
     * Called when a message item has been retracted from the server
     * @param itemID
     */
    void itemRetract(String itemID);

    /**
     * Called when a node has called reconnect
     * @param node
     */
    void nodeReconnecting(Node node);
}
