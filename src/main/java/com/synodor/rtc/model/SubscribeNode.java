/*
 * Carries out one subscribe request for a Node, with retries. execute sends the request through
 * PubsubManager when the network is up, or else waits for the next XMPP connect and runs again.
 * The reply reaches receivedSubscribeResponse by way of Node. A result goes to the delegate, which
 * is the node itself, unless cancel came first; an error triggers up to two more requests.
 */
package com.synodor.rtc.model;

import android.os.Handler;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.XMPPStatus;
import com.synodor.android.util.Log;
import com.synodor.rtc.delegate.SubscribeNodeDelegate;
import com.synodor.rtc.manager.PubsubManager;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class SubscribeNode
{
    /**
     * Counts the extra requests made after errors; tries 0 and 1 each allow a retry, so a third
     * error ends the attempt with no further request and no delegate call.
     */
    private final static int MAX_RETRIES = 2;
    private SubscribeNodeDelegate       delegate;
    private int                         tries;
    private Node                        node;
    private PubsubManager               pubsubManager;
    private boolean                     canceled;
    private XMPPStatusChangeHandler     xmppStatusChangeHandler;
    private XMPPStatus                  xmppStatus;

    private Handler rtcQueue;

    public SubscribeNode(Node node,
                         PubsubManager pubsubManager,
                         Handler rtcQueue,
                         XMPPStatus status)
    {
        this.rtcQueue = rtcQueue;
        this.node = node;
        this.delegate = node;
        this.pubsubManager = pubsubManager;
        this.tries = 0;
        xmppStatus = status;
        xmppStatusChangeHandler = new XMPPStatusChangeHandler();
    }

    /**
     * Called from Node pubsubManagerReceivedSubscribeResponse
     * @param responseType
     * @param items
     */
    public void receivedSubscribeResponse(IQ.Type responseType, List<MessageItem> items)
    {
        if(responseType == IQ.Type.result)
        {
            receivedSubscribeResultWithItems(items);
        }
        else
        {
            receivedSubscribeError();
        }
    }

    public void execute()
    {
        // A canceled attempt neither sends a request nor registers to wait for a connection.
        if(canceled)
        {
            Log.d("RTC:SubscribeNode:execute","SubscribeNode execute is canceled");
            return;
        }
        if(ConvoInstanceFactory.isNetworkConnected())
        {
            if(pubsubManager != null)
            {
                pubsubManager.subscribeNode(node);
            }
        }
        else
        {
            /*
             * We wait till xmpp connects
             */
            xmppStatus.addListener(xmppStatusChangeHandler);
        }
    }

    public void cancel()
    {
        canceled = true;
        // Removing the connect listener keeps a canceled attempt from restarting on the next
        // connection.
        xmppStatus.removeListener(xmppStatusChangeHandler);
    }

    private void receivedSubscribeResultWithItems(List<MessageItem> items)
    {
        Log.d("RTC:SubscribeNode:receivedSubscribeResultWithItems","Received subscribe result");
        if(canceled)
        {
            return;
        }
        if(delegate != null)
        {
            delegate.nodeSubscribedWithMessageItems(this, items);
        }
    }

    private void receivedSubscribeError()
    {
        Log.d("RTC:SubscribeNode:receivedSubscribeError","receibed subscribe error");
        if(tries < MAX_RETRIES)
        {
            tries++;
            execute();
        }
    }

    private void xmppStreamDidAuthenticate(XMPPStatus xmppStatus)
    {
        // The listener is removed before execute, so if the network is still down, execute
        // registers it again only once.
        xmppStatus.removeListener(xmppStatusChangeHandler);
        if(!canceled)
        {
            execute();
        }
    }
    private class XMPPStatusChangeHandler implements XMPPStatus.XMPPStatusChangeListener
    {
        @Override
        public void xmppConnected(XMPPStatus xmppStatus)
        {
            xmppStreamDidAuthenticate(xmppStatus);
        }

        @Override
        public void xmppDisconnected(XMPPStatus xmppStatus)
        {
        }
    }

}
