/*
 * Tracks subscribed pubsub nodes by shared ID and routes server replies and pushed events back to
 * them. Outgoing requests (subscribe, unsubscribe, publish, remove item, remove node) are built as
 * pubsub IQs and sent through the calls manager. Replies and pubsub messages arrive on an inner
 * listener registered at construction. That listener looks the node up in the map and forwards to
 * it, ignoring nodes that are not there. A node must be subscribed through this manager before it
 * can receive anything, and destroy detaches the listener.
 */
package com.synodor.rtc.manager;

import android.os.Handler;

import com.synodor.rtc.delegate.PubsubManagerDelegate;
import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.Node;
import com.synodor.rtc.smackextension.AbstractPubsubIQ;
import com.synodor.rtc.smackextension.IQPublish;
import com.synodor.rtc.smackextension.IQRemoveItem;
import com.synodor.rtc.smackextension.IQRemoveNode;
import com.synodor.rtc.smackextension.IQSubscribe;
import com.synodor.rtc.smackextension.IQUnsubscribe;
import com.synodor.rtc.smackextension.PubsubMessageItem;
import com.synodor.rtc.smackextension.PubsubMessageItemDeleted;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerListenerAdapter;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class PubsubManager {

    private XMPPCallsManager callsManager;
    /**
     * Keyed by Node.getSharedID(). An entry is added on subscribeNode and removed only when an
     * unsubscribe response arrives, so a node keeps receiving routed events until then.
     */
    private Map<String, Node> nodesMap = new HashMap<>();
    private Set<PubsubManagerDelegate> delegates = new HashSet<>();
    private XMPPCallsManagerListenerImpl xmppCallsManagerListener;
    private Handler rtcQueue;

    public PubsubManager(XMPPCallsManager callsManager, Handler rtcQueue) {
        this.callsManager = callsManager;
        this.xmppCallsManagerListener = new XMPPCallsManagerListenerImpl();
        // Registered immediately so responses to the first request can be routed; destroy removes
        // this same instance.
        this.callsManager.addDelegate(xmppCallsManagerListener);
        this.rtcQueue = rtcQueue;
    }

    /**
     * Subscribes to the provided node and begins listening for its updates.
     * @param node
     */
    public void subscribeNode(Node node) {
        if(node != null) {
            //Add node to our list of subscribed nodes we listen for updates from
            String nodeSharedId = node.getSharedID();
            // Stored before the request goes out, so the subscribe response finds the node; a
            // second subscribe with the same shared ID replaces the earlier node.
            this.nodesMap.put(nodeSharedId, node);

            //Send the iq subscribe
            sendPubSubIq(new IQSubscribe(XMPPUtils.getPubsubJid(), nodeSharedId, node.getNodeConfiguration(), null));
        }
    }

    /**
     * Unsubscribes from all updates related to the node.
     * @param node
     */
    public void unsubscribeNode(Node node) {
        if(node != null) {
            // The map entry is left in place here; it is removed when the unsubscribe response
            // comes back.
            sendPubSubIq(new IQUnsubscribe(XMPPUtils.getPubsubJid(), node.getSharedID()));
        }
    }

    /**
     * Sends a publish request for the message item to the server.
     * @param message
     */
    public void publishItem(MessageItem message) {
        sendPubSubIq(new IQPublish(XMPPUtils.getPubsubJid(), message.getNodeId(), null, message));
    }

    /**
     * Deletes a specific item from a node using the locally generated ItemID
     * @param node The node that we want to remove an item from.
     * @param itemID The ItemID that we want to remove.
     */
    public void removeItem(Node node, String itemID) {
        // The removal request is built around a bare MessageItem carrying only the item ID; node
        // must be non-null, since its shared ID is read without a check.
        MessageItem item = new MessageItem();
        item.setItemId(itemID);
        sendPubSubIq(new IQRemoveItem(XMPPUtils.getPubsubJid(), node.getSharedID(), item));
    }

    /**
     * Deletes the specified node from the pub sub server.
     * @param node The node that we want to remove.
     */
    public void removeNode(Node node) {
        if(node != null) {
            sendPubSubIq(new IQRemoveNode(XMPPUtils.getPubsubJid(), node.getSharedID()));
        }
    }

    /**
     * Helper function for sending pubsub IQ calls
     * @param pubsubIQ The pubsub iq that we are sending
     */
    private void sendPubSubIq(AbstractPubsubIQ pubsubIQ) {
        // Each request gets a new UUID, set as the stanza ID and also passed to sendIq, so every
        // call is distinct.
        String uuid = XMPPUtils.getUUID();
        pubsubIQ.setStanzaId(uuid);
        callsManager.sendIq(pubsubIQ, uuid, true);
    }

    public void destroy() {
        // After this, nodes no longer receive routed events even if responses are still in flight,
        // because the listener is detached and the map is empty.
        this.nodesMap.clear();
        this.delegates.clear();
        this.callsManager.removeDelegate(this.xmppCallsManagerListener);
    }

    class XMPPCallsManagerListenerImpl extends XMPPCallsManagerListenerAdapter {

        @Override
        public void callsManagerReceivedPublishItemIQ(IQPublish iqPublish) {
            final Node node = nodesMap.get(iqPublish.getNodeId());
            // Only successful publish results are forwarded, so a failed publish never reaches the
            // node as a new item.
            if(node != null && iqPublish.getType() == IQ.Type.result) {
                node.pubsubManagerReceivedMessageItem(iqPublish.getItem());
            }
        }

        @Override
        public void callsManagerReceivedSubscribeIQ(IQSubscribe iqSubscribe) {
            final Node node = nodesMap.get(iqSubscribe.getNodeId());
            if(node != null) {
                node.pubsubManagerReceivedSubscribeResponse(iqSubscribe.getType(), iqSubscribe.getMessageItems());
            }
        }

        @Override
        public void callsManagerReceivedUnsubscribeIQ(IQUnsubscribe iqUnsubscribe) {
            // remove rather than get: the node is dropped from routing whatever the response type,
            // then told the outcome.
            final Node node = nodesMap.remove(iqUnsubscribe.getNodeId());
            if(node != null) {
                node.pubsubManagerReceivedUnsubscribeResponse(iqUnsubscribe.getType());
            }
        }

        @Override
        public void callsManagerReceivedIQRemoveNodeResult(IQRemoveNode iqRemoveNode) {
            final Node node = nodesMap.get(iqRemoveNode.getNodeId());
            if(node != null) {
                node.pubsubManagerReceivedRemoveNodeResponse(iqRemoveNode.getType());
            }
        }

        @Override
        public void callsManagerReceivedIQRemoveItemResult(final IQRemoveItem iqRemoveItem) {
            // One response can carry several items; each is routed to the node named by its own
            // node ID, one retraction at a time.
            for(MessageItem messageItem : iqRemoveItem.getMessageItems()) {
                final String messageNodeId = messageItem.getNodeId();
                Node node = nodesMap.get(messageNodeId);
                if(node != null) {
                    node.retractIDsReceived(messageNodeId, Collections.singletonList(messageItem.getItemId()));
                }
            }
        }

        @Override
        public void callsManagerReceivedPubSubMessage(Message packet, PubsubMessageItem pubsubMessageItem) {
            // Pushed items for nodes this manager does not track are silently dropped.
            if(pubsubMessageItem != null) {
                MessageItem messageItem = pubsubMessageItem.getMessageItem();
                if(messageItem != null) {
                    final String messageNodeId = messageItem.getNodeId();
                    final Node node = nodesMap.get(messageNodeId);
                    if(node != null) {
                        node.pubsubManagerReceivedMessageItem(messageItem);
                    }
                }
            }
        }

        @Override
        public void callsManagerReceivedPubSubMessageItemDeleted(Message packet, final PubsubMessageItemDeleted retractItem) {
            if(retractItem != null) {
                final String messageNodeId = retractItem.getNodeId();
                Node node = nodesMap.get(messageNodeId);
                if(node != null) {
                    node.retractIDsReceived(messageNodeId, Collections.singletonList(retractItem.getItemId()));
                }
            }
        }
    }

}
