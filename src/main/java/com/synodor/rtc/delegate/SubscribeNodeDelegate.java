package com.synodor.rtc.delegate;

import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.SubscribeNode;

import java.util.List;

/**
 * The subscribe node delegate allows you to subscribe to a resource without listening to further
 * event updates.
 */
public interface SubscribeNodeDelegate {

    /**
     * Receives the node together with the message items delivered with its subscription.
     */
    void nodeSubscribedWithMessageItems(SubscribeNode node, List<MessageItem> messageItems);

}
