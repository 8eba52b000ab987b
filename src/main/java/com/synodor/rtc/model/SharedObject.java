/*
 * Mirrors a pubsub node as a string map of properties, in which each item id is a key and its JSON
 * body is the value. The Node it owns reports items, retractions, sync changes and reconnects
 * through NodeDelegateImpl, which updates the map and passes events on to registered
 * SharedObjectEventListeners. Writes go out as publish and retract requests, and only while the
 * node is synchronized. The local map changes when the node reports items, not when setProperty or
 * removeProperty is called.
 */
package com.synodor.rtc.model;

import android.os.Handler;

import com.synodor.android.XMPPStatus;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.rtc.delegate.NodeDelegate;
import com.synodor.rtc.delegate.SharedObjectEventListener;
import com.synodor.rtc.manager.PubsubManager;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.utils.XMPPUtils;
import com.facebook.common.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedObject
{
    private PubsubManager pubsubManager;
    private final Handler rtcQueue;
    private Node node;
    private NodeConfiguration nodeConfiguration;
    private String sharedID = null;
    private Set<SharedObjectEventListener> listenerSet = new HashSet<>();
    /**
     * Written from Node callbacks arriving on rtcQueue or on the thread reporting XMPP events;
     * iterating over its views still needs the map's own lock, as removeAll does.
     */
    private Map<String, String> sharedObject = Collections.synchronizedMap(new HashMap<String, String>());
    private XMPPCallsManager xmppCallsManager;
    private TimestampManager timestampManager;
    private XMPPStatusChangeListenerImpl statusChangeListener;

    public SharedObject(String id,
                        NodeConfiguration configuration,
                        TimestampManager timestampManager,
                        PubsubManager pubsubManager,
                        Handler rtcQueue,
                        XMPPStatus xmppStatus)
    {
        this.pubsubManager = pubsubManager;
        this.rtcQueue = rtcQueue;
        // A null id is rejected with IllegalArgumentException before any listener is registered or
        // any Node is created.
        Preconditions.checkArgument(
                id != null,
                "Shared ID can not be null."
        );

        this.sharedID = id;
        this.timestampManager = timestampManager;
        statusChangeListener = new XMPPStatusChangeListenerImpl();
        xmppStatus.addListener(statusChangeListener);
        // Creating the Node does not start a subscription; that waits for subscribe.
        node = new Node(configuration,id,pubsubManager,new NodeDelegateImpl(),rtcQueue,xmppStatus);
    }

    /**
     * Called after a reconnect that follows an earlier successful subscribe; emptying the map
     * makes items from the new subscribe result report as added rather than changed.
     */
    public void onReconnect()
    {
        sharedObject.clear();
        for (SharedObjectEventListener listener : listenerSet)
        {
            listener.connected();
        }
    }

    public void onItemReceive(MessageItem messageItem)
    {
        // Checked before the put: the first item for key a fires propertyAdded, and a second item
        // for a fires propertyChanged.
        boolean update = sharedObject.containsKey(messageItem.getItemId());
        sharedObject.put(messageItem.getItemId(), messageItem.getJsonBody());
        for (SharedObjectEventListener listener : listenerSet)
        {
            if (update)
            {
                listener.propertyChanged(messageItem);
            } else
            {
                listener.propertyAdded(messageItem);
            }
        }
    }

    public void onItemRetract(String itemId)
    {
        // A retraction for a key not in the map fires nothing; otherwise listeners receive the
        // last stored body.
        String body = sharedObject.remove(itemId);
        if (body != null)
        {
            for(SharedObjectEventListener listener : listenerSet)
            {
                listener.propertyRemoved(itemId, body);
            }
        }
    }

    public void onNodeSyncChange(Node node)
    {
        for (SharedObjectEventListener listener : listenerSet)
        {
            listener.synchronizationChanged();
        }
    }

    public void subscribe()
    {
        node.subscribe();
    }

    public void close()
    {
        // The sync flag is read on the caller's thread, while unsubscribe and cancel both act
        // later on rtcQueue.
        if (node.isSynchronized())
        {
            node.unsubscribe();
        } else
        {
            cancelSubscription();
        }
    }

    public boolean isSynchronized()
    {
        return node.isSynchronized();
    }

    public void cancelSubscription()
    {
        node.cancelSubscription();
    }

    public void setProperty(String key, String value)
    {
        // The map is not updated here; getProperty sees the value only after the node delivers the
        // item to onItemReceive.
        if (node.isSynchronized())
        {
            MessageItem messageItem = new MessageItem(
                    node.getSharedID(),
                    key,
                    XMPPUtils.getActiveUserJid(null),
                    timestampManager.UTCTimestamp(),
                    JSONParserUtils.getSpecialGsonParser().toJson(value));
            node.publishItem(messageItem);
        } else
        {
            throwNotSynchronized();
        }
    }

    public String getProperty(String key)
    {
        return sharedObject.get(key);
    }

    public boolean hasProperty(String key)
    {
        return sharedObject.containsKey(key);
    }

    public void removeProperty(String key)
    {
        if (node.isSynchronized())
        {
            node.retractItem(key);
        } else
        {
            throwNotSynchronized();
        }
    }

    public boolean isEmpty()
    {
        return sharedObject.isEmpty();
    }

    public void removeAll()
    {
        Set<String> keys;
        // The keys are copied under the map's lock and the retractions are sent outside it; if the
        // node is not synchronized, the first removeProperty throws and nothing is retracted.
        synchronized (sharedObject)
        {
            keys = new HashSet<>(sharedObject.keySet());
        }
        for (String key : keys)
        {
            removeProperty(key);
        }
    }

    public void throwNotSynchronized()
    {
        // Thrown as an Error, so callers that catch only Exception do not intercept it.
        throw new Error("SharedObject " + sharedID + " is not synchrionzed ");
    }

    public void addListener(SharedObjectEventListener listener)
    {
        listenerSet.add(listener);
    }

    private class NodeDelegateImpl implements NodeDelegate
    {
        @Override
        public void nodeReceivedMessageItems(Node node, List<MessageItem> messageItems)
        {
            for (MessageItem item : messageItems)
            {
                onItemReceive(item);
            }
        }

        @Override
        public void nodeChangedSynchronization(Node node)
        {
            onNodeSyncChange(node);
        }

        @Override
        public void itemRetract(String itemId)
        {
            onItemRetract(itemId);
        }

        @Override
        public void nodeReconnecting(Node node)
        {
            onReconnect();
        }

        @Override
        public void unsubscribed()
        {
        }
    }

    private class XMPPStatusChangeListenerImpl implements XMPPStatus.XMPPStatusChangeListener
    {
        @Override
        public void xmppConnected(XMPPStatus xmppStatus)
        {
        }

        @Override
        public void xmppDisconnected(XMPPStatus xmppStatus)
        {
        }
    }
}
