/*
 * Keeps the client-side state of one pubsub node: it subscribes through a SubscribeNode, holds
 * incoming items and outgoing publishes until a subscription takes effect, and passes items,
 * retractions and sync changes to a NodeDelegate. Most state changes run as tasks posted to the
 * rtcQueue handler, so the subscription flags are mostly changed on that one thread. The
 * sync-change callback goes to the main looper instead. Subscribe replies from the PubsubManager
 * are routed into the current SubscribeNode, which reports success back through
 * nodeSubscribedWithMessageItems. XMPP disconnect cancels an in-flight attempt, and connect starts
 * a new one.
 */
package com.synodor.rtc.model;

import android.os.Handler;
import android.os.Looper;

import com.synodor.android.XMPPStatus;
import com.synodor.android.util.Log;
import com.synodor.rtc.delegate.NodeDelegate;
import com.synodor.rtc.delegate.PubsubManagerDelegate;
import com.synodor.rtc.delegate.SubscribeNodeDelegate;
import com.synodor.rtc.manager.PubsubManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;

public class Node implements SubscribeNodeDelegate, PubsubManagerDelegate, XMPPStatus.XMPPStatusChangeListener
{
    /**
     * Upper bound on publishes held during a subscription; queueing a 21st item first drops one
     * already held.
     */
    private final static int PUBLISH_ITEM_QUEUE_SIZE = 20;

    private Handler mainHandler;
    private Handler rtcQueue;
    private NodeDelegate delegate;
    private PubsubManager pubsubManager;
    private XMPPStatus xmppStatus;
    /**
     * The in-flight subscription attempt; while it is non-null, subscribe and the reconnect
     * handler start no second attempt.
     */
    private SubscribeNode subscribeCall;
    private NodeConfiguration nodeConfiguration;
    private String sharedID;
    private boolean isSynchronized;
    /**
     * Set on the first successful subscribe and never cleared here; it makes each later connect
     * call nodeReconnecting on the delegate.
     */
    private boolean subscribed;
    private boolean isUnsubscribed;
    /**
     * True while a SubscribeNode attempt is outstanding; while set, publishItem queues instead of
     * sending.
     */
    private boolean subscribeInProgress;
    /**
     * Items pushed before sync; they are delivered in arrival order when sync turns on, and
     * dropped if it is set false.
     */
    private List<MessageItem> itemsReceivedBeforeSync;
    /**
     * A HashSet, so no insertion order is kept and items equal under MessageItem.equals are held
     * once.
     */
    private Set<MessageItem> publishedItemsQueue;



    public Node(NodeConfiguration nodeConfiguration, String sharedID, PubsubManager pubsubManager, NodeDelegate delegate,
                Handler rtcQueue, XMPPStatus xmppStatus)
    {
        this.nodeConfiguration = nodeConfiguration;
        if (this.nodeConfiguration == null)
        {
            this.nodeConfiguration = new NodeConfiguration();
        }

        this.sharedID = sharedID;

        this.pubsubManager = pubsubManager;

        this.delegate = delegate;

        this.rtcQueue = rtcQueue;

        this.xmppStatus = xmppStatus;
        itemsReceivedBeforeSync = new ArrayList<>();

        publishedItemsQueue = new HashSet<>();

        mainHandler = new Handler(Looper.getMainLooper());
        // From here on, connect and disconnect events drive resubscription until unsubscribe
        // removes this listener.
        xmppStatus.addListener(this);
    }
    public void subscribe()
    {
        Runnable taks = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("RTC:Node:subscribe","Node subscribing");
                // A repeated call is a no-op while an attempt is running or held, or once the node
                // is synchronized.
                if((!subscribeInProgress && !isSynchronized) &&
                   (subscribeCall == null))
                {
                    // The flags stay unchanged, so a later call can still start an attempt once an
                    // id is set.
                    if(sharedID == null)
                    {
                        Log.d("RTC:Node:subscribe","Node id not defined");
                        return;
                    }
                    // Set before execute so publishes posted from now on are queued rather than
                    // sent ahead of the subscription.
                    subscribeInProgress = true;
                    subscribeCall = new SubscribeNode(Node.this,
                            pubsubManager,
                            rtcQueue,
                            xmppStatus);
                    subscribeCall.execute();
                }
            }
        };
        rtcQueue.post(taks);
        rtcQueue.post(taks);
    }

    /**
     * Cancel subscription to node
     */
    public void cancelSubscription()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // Only an outstanding attempt is affected; a node that is already synchronized
                // stays so, which is why SharedObject.close calls unsubscribe in that case.
                if(subscribeInProgress)
                {
                    subscribeInProgress = false;
                    if(subscribeCall != null)
                    {
                        subscribeCall.cancel();
                        subscribeCall = null;
                    }
                    // Going through setSynchronized rather than the field also discards any items
                    // buffered before sync.
                    setSynchronized(false);
                }
            }
        };
        rtcQueue.post(task);
    }

    /**
     * Unsubscribe from the node and stop listening to XMPP status changes
     */
    public void unsubscribe()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if(!isUnsubscribed)
                {
                    pubsubManager.unsubscribeNode(Node.this);
                    isSynchronized = false;
                    isUnsubscribed = true;
                    // Without the listener, a later connect no longer resubscribes this node.
                    xmppStatus.removeListener(Node.this);
                }
            }
        };
        rtcQueue.post(task);
    }

    /**
     * Remove the attached node
     */
    public void remove()
    {
        pubsubManager.removeNode(Node.this);
    }

    /**
     * Retract a MessageItem from the node
     */
    public void retractItem(String id)
    {
        // The flag is read on the caller's thread. When not synchronized, no retract request is
        // sent at all; only a queued copy with that id is dropped, if present.
        if(!isSynchronized)
        {
            // make sure we are not added if was on the queue
            removeMessageItemFromQueue(id);
            return;
        }
        pubsubManager.removeItem(this,id);
    }

    /**
     * Remove a MessageItem form the pending publish queue
     * @param id   MessageItem id
     */
    private void removeMessageItemFromQueue(String id)
    {
        for(MessageItem item: publishedItemsQueue)
        {
            if(item.getItemId().equals(id))
            {
                // found remove form the queue
                publishedItemsQueue.remove(item);
                // Leaving the loop right after the removal avoids advancing an iterator over a set
                // that was just modified, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Publish a MessageItem, or queue it while a subscription is in progress
     * @param messageItem
     */
    public void publishItem(MessageItem messageItem)
    {
        Runnable taks = new Runnable()
        {
            @Override
            public void run()
            {
                // The flag is read when the task runs, so the order of tasks on rtcQueue decides:
                // a publish posted after subscribe's task is queued, while one posted before it is
                // sent directly. A node that is neither subscribing nor synchronized also sends
                // directly.
                if(subscribeInProgress)
                {
                    queuePublishedMessages(messageItem);
                }
                else
                {
                    pubsubManager.publishItem(messageItem);
                }
            }
        };
        rtcQueue.post(taks);
    }
    public NodeConfiguration getNodeConfiguration()
    {
        return nodeConfiguration;
    }

    public void setNodeConfiguration(NodeConfiguration nodeConfiguration)
    {
        this.nodeConfiguration = nodeConfiguration;
    }

    public String getSharedID()
    {
        return sharedID;
    }

    public void setSharedID(String sharedID)
    {
        this.sharedID = sharedID;
    }

    public boolean isSynchronized()
    {
        return isSynchronized;
    }

    public void setSynchronized(boolean aSynchronized)
    {
        isSynchronized = aSynchronized;
        if(itemsReceivedBeforeSync.size() > 0)
        {
            // process messages
            if(isSynchronized)
            {
                // Buffered items go out as one batch, ahead of any items carried by the subscribe
                // result.
                processReceivedMessageItems(itemsReceivedBeforeSync);
            }
            // Cleared in both cases, so setting false discards the buffer instead of keeping it
            // for a later sync.
            itemsReceivedBeforeSync.clear();
        }
    }

    /**
     * Process the received MessageItems
     * @param messageItemList        list of MessageItems
     */
    private void processReceivedMessageItems(List<MessageItem> messageItemList)
    {
        // Empty batches are not reported, and with no delegate (after destroy, for example) the
        // items are dropped.
        if(delegate != null && messageItemList.size() > 0)
        {
            delegate.nodeReceivedMessageItems(this, messageItemList);
        }
    }

    /**
     * Each held item is re-posted through publishItem; the caller has already cleared
     * subscribeInProgress, so those tasks send instead of queueing again.
     */
    private void processPublishedQueue()
    {
        if(publishedItemsQueue.size() > 0)
        {
            for(MessageItem messageItem: publishedItemsQueue)
            {
                publishItem(messageItem);
            }
        }
        publishedItemsQueue.clear();
    }

    /**
     * Queue MessageItems to be sent when the node is synchronized,
     * only holds the messages items until {PUBLISH_ITEM_QUEUE_SIZE} items
     * @param item
     */
    private void queuePublishedMessages(MessageItem item)
    {
        // With 20 items held, adding one first removes whatever the HashSet iterator yields first,
        // which need not be the oldest, so the size stays at 20.
        if(publishedItemsQueue.size() >= PUBLISH_ITEM_QUEUE_SIZE)
        {
            // drop an item to keep the queue bounded
            publishedItemsQueue.remove(publishedItemsQueue.iterator().next());
        }

        publishedItemsQueue.add(item);
    }

    /**
     * Callback after receiving the SubscribeNode result
     * @param subscribeNode
     * @param messageItems
     */
    @Override
    public void nodeSubscribedWithMessageItems(SubscribeNode subscribeNode, final List<MessageItem> messageItems)
    {
        Runnable task =  new Runnable()
        {
            @Override
            public void run()
            {
                if(subscribeCall != null)
                {
                    subscribeCall.cancel();
                    subscribeCall = null;
                }
                subscribeInProgress = false;
                subscribed = true;
                // Order of effects: buffered live items are delivered, held publishes are posted
                // to run later, the result's items are delivered, and the sync notice is posted to
                // the main thread last.
                setSynchronized(true);
                processPublishedQueue();

                if(messageItems != null && messageItems.size() > 0)
                {
                    processReceivedMessageItems(messageItems);
                }

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(delegate!= null)
                        {
                            delegate.nodeChangedSynchronization(Node.this);
                        }
                    }
                });
            }
        };
        rtcQueue.post(task);
    }

    /**
     * Received retract items from PubsubManager
     * @param nodeId
     * @param itemIds
     */
    public void retractIDsReceived(String nodeId, List<String> itemIds)
    {
        // Runs on the caller's thread; retractions before sync, for another node id, or with no
        // delegate are ignored rather than buffered the way received items are.
        if(isSynchronized && nodeId != null && itemIds != null)
        {
            if(!itemIds.isEmpty())
            {
                if(nodeId.equals(sharedID) && delegate != null)
                {
                    for(String id: itemIds)
                    {
                        delegate.itemRetract(id);
                    }
                }
            }
        }
    }

    /**
     * Handles the SubscribeNode reply
     * @param responseType
     * @param messageItems
     */
    public void pubsubManagerReceivedSubscribeResponse(final IQ.Type responseType,
                                                       final List<MessageItem> messageItems)
    {
        Runnable task =  new Runnable()
        {
            @Override
            public void run()
            {
                // With no attempt in flight, for example after cancel or disconnect, the reply is
                // dropped.
                if(subscribeCall != null)
                {
                    subscribeCall.receivedSubscribeResponse(responseType, messageItems);
                }
            }
        };

        rtcQueue.post(task);
    }

    public void pubsubManagerReceivedRemoveNodeResponse(IQ.Type responseType)
    {
    }

    public void pubsubManagerReceivedUnsubscribeResponse(IQ.Type responseType)
    {
        if(delegate != null)
        {
            delegate.unsubscribed();
        }
    }

    /**
     * Handles a received MessageItem, holding it until the node is synchronized
     * @param messageItem
     */
    public void pubsubManagerReceivedMessageItem(final MessageItem messageItem)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // Null items are ignored; before sync an item waits for setSynchronized, and after
                // it the item is delivered at once as a one-item batch.
                if(messageItem != null)
                {
                    if(!isSynchronized)
                    {
                        itemsReceivedBeforeSync.add(messageItem);
                    }
                    else
                    {
                        processReceivedMessageItems(Collections.singletonList(messageItem));
                    }

                }
            }
        };
        rtcQueue.post(task);
    }
    private void xmppStreamDidAuthenticate()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // if we are not sync  try to re-subscribe
                if(!isSynchronized && !subscribeInProgress && subscribeCall == null)
                {
                    // subscribe posts a further task that re-checks these conditions before
                    // starting an attempt.
                    subscribe();
                }
            }
        };
        rtcQueue.post(task);
        /*
         * if we had already subscribed, notify the delegate
         * that the node is reconnecting.
         */
        if(subscribed)
        {
            if(delegate != null)
            {
                // This runs at once on the thread reporting the connection, before the posted
                // resubscribe task.
                delegate.nodeReconnecting(this);
            }
        }
    }
    private void xmppStreamDidDisconnect()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if(subscribeInProgress)
                {
                    // stop subscription and wait till reconnect
                    subscribeInProgress = false;
                    if(subscribeCall != null)
                    {
                        subscribeCall.cancel();
                        subscribeCall = null;
                    }
                    // Written directly, not through setSynchronized, so items buffered before sync
                    // are kept and the delegate gets no sync-change notice.
                    isSynchronized = false;
                }
                else if(isSynchronized)
                {
                    subscribeInProgress = false;
                    isSynchronized = false;
                }
            }
        };
        rtcQueue.post(task);
    }

    @Override
    public void xmppDisconnected( XMPPStatus xmppStatus)
    {
        xmppStreamDidDisconnect();
    }

    @Override
    public void xmppConnected( XMPPStatus xmppStatus)
    {
        xmppStreamDidAuthenticate();
    }
    /**
     * Only detaches the delegate, so later callbacks are dropped; the XMPP listener and any
     * running attempt stay in place.
     */
    public void destroy()
    {
        this.delegate = null;
    }
}
