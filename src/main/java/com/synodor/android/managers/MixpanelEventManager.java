/*
 * Queues analytics events in a static list and posts them to the server in batches, with at most
 * one batch awaiting a response. initMixPanelBatchTask starts a shared Timer that, while the user
 * is logged in, calls flushMixPanelEventsQueue one second after start and then every 30 seconds. A
 * flush moves the whole pending list into the in-flight list and posts it on the background
 * handler. The receiver then empties the in-flight list on success or moves its events back to
 * pending on failure, and either way sets isRequestResponseRecieved so the next tick may flush
 * again.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.MixPanelEventManagerCallBack;
import com.synodor.android.model.MixPanelEvent;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.post.PostMixPanelBatchTask;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MixpanelEventManager {

    private final AppSessionManager appSessionManager;

    /**
     * Repeat period and first delay of the batch timer, in milliseconds.
     */
    static final int INTERVAL = 30000;
    static final int DELAY = 1000;
    /**
     * Static, so all instances share one timer: initMixPanelBatchTask schedules only while it is
     * null, and clearMixPanelBatchTask resets it so a later init can start a new one.
     */
    private static Timer mixPanelBatchTask;

    public MixpanelEventManager(Context context, Handler backgroundHandler, AppSessionManager appSessionManager)
    {
        this.backgroundHandler = backgroundHandler;
        this.appSessionManager = appSessionManager;

        this.receiver = new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
            @Override
            public void onReceiveResultSuccess(ConvoResponseBase responseBase, ConvoObject requestData) {
                // A reply is acted on only while a request is current and the in-flight list and
                // batch exist; after cancelRequest nulls currentRequest, a reply changes nothing.
                if (currentRequest != null && sendedMixPanelEventList != null && postMixPanelBatchTask != null)
                {
                    if (requestData instanceof PostMixPanelBatchTask)
                    {
                        // The batch reached the server, so its events are dropped rather than
                        // re-queued.
                        sendedMixPanelEventList.clear();
                        isRequestResponseRecieved = true;
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String message,String failureCode, ConvoObject data, int operation) {
                if (currentRequest != null && sendedMixPanelEventList != null && postMixPanelBatchTask != null)
                {
                    if (data instanceof PostMixPanelBatchTask)
                    {
                        // put the unsent events back in the queue for the next batch
                        pendingMixPanelEventList.addAll(sendedMixPanelEventList);
                        isRequestResponseRecieved = true;
                    }
                }
            }

            @Override
            public void onReceiveResultProgress(int progress, int operation) {
            }
        };

        // Starting with the flag true lets the first timer tick flush.
        pendingMixPanelEventList = Collections.synchronizedList(new ArrayList());
        sendedMixPanelEventList = Collections.synchronizedList(new ArrayList());
        isRequestResponseRecieved = true;
        this.context = context;
    }

    // handler to execute call on background thread
    private Handler backgroundHandler;

    // used to track call for throttling purpose
    private Runnable currentCall = null;

    // current request that query is working on
    private PostMixPanelBatchTask currentRequest = null;

    // whether the last batch request got a response
    private boolean isRequestResponseRecieved = false;

    private static final String LOG_TAG = "TagManager";
    // parent context.
    private Context context;

    // registered callbacks
    private Set<MixPanelEventManagerCallBack> callbacks = new HashSet<MixPanelEventManagerCallBack>();
    // events waiting to be sent and events of the batch in flight
    private static List<MixPanelEvent> pendingMixPanelEventList;
    private static List<MixPanelEvent> sendedMixPanelEventList;

    // batch event Task
    private PostMixPanelBatchTask postMixPanelBatchTask;

    /**
     * Only appends to the shared pending list; the event goes out on the next tick that finds no
     * batch awaiting a response.
     */
    public static void sendMixPanelEvent(MixPanelEvent mixPanelEventList) {
        pendingMixPanelEventList.add(mixPanelEventList);
    }

    /**
     * Mixpanel batch task
     */
    public synchronized void initMixPanelBatchTask() {
        if (mixPanelBatchTask == null)
        {
            mixPanelBatchTask = new Timer();
            mixPanelBatchTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (appSessionManager.isLoggedIn()) {
                        flushMixPanelEventsQueue();
                    }
                }
            }, DELAY, INTERVAL);
        }

        isRequestResponseRecieved = true;
    }

    /**
     * send the pending events to the server as one batch
     */

    private void flushMixPanelEventsQueue() {
        // Five pending events with the flag true are all copied into a new in-flight list, the
        // pending list is emptied and one batch is posted; if the flag is still false from the
        // previous post, the tick only logs and the five wait.
        if (pendingMixPanelEventList.size() > 0 && isRequestResponseRecieved) {
            Log.d("Mixpanel------->", "posting" + pendingMixPanelEventList.size());
            sendedMixPanelEventList = Collections.synchronizedList(new ArrayList(pendingMixPanelEventList));
            pendingMixPanelEventList.clear();
            postMixPanelBatchTask = new PostMixPanelBatchTask("batch", sendedMixPanelEventList);
            // The batch is posted through the manager that ConvoInstanceFactory returns for this
            // context, so that instance's handler, receiver and request fields handle it.
            ConvoInstanceFactory.getInstance(context).getMixpanelEventManager().postMixpanelEvents(postMixPanelBatchTask);
        } else {
            Log.d("Mixpanel------->", "Response not recieved"+isRequestResponseRecieved);
        }
    }

    public void postMixpanelEvents(final PostMixPanelBatchTask postMixPanelBatchTask)
    {
        // The flag is cleared only when this runnable runs, 100 ms later on the background
        // handler, and further flushes are blocked until the receiver sets it again.
        currentCall = new Runnable() {
            public void run() {
                currentRequest = postMixPanelBatchTask;
                isRequestResponseRecieved = false;
                ServerCommunicator.SendPostMixpanelEventsRequest(currentRequest, receiver, context);
            }
        };
        backgroundHandler.postDelayed(currentCall, 100L);
    }

    /**
     * Cancelling the current request
     */
    public void cancelRequest()
    {
        // Removes only the most recently built runnable, and only if it has not run yet; with
        // currentRequest null the receiver ignores any later reply.
        backgroundHandler.removeCallbacks(currentCall);
        currentRequest = null;
    }

    /**
     * Registers a callback with the event manager.
     * @param callback instance of MixPanelEventManagerCallBack object
     */
    public void registerCallback(MixPanelEventManagerCallBack callback)
    {
        callbacks.add(callback);
    }

    public void unregisterCallback(MixPanelEventManagerCallBack callback)
    {
        callbacks.remove(callback);
    }

    private ServerResponseReceiver.Receiver receiver;

    /**
     * destroy all registered listener.
     */
    public void destroy() {
        destroy(false);
    }

    public void destroy(boolean force) {
        callbacks.clear();
        callbacks = null;
        context = null;
        clearMixPanelBatchTask();
    }

    /**
     * Returns mixpanel event pending queue, with the events of the batch in flight added back
     */
    public static List<MixPanelEvent> getPendingMixPanelEventList()
    {
        // Each call appends the in-flight events to the pending list and returns that same list,
        // so the in-flight batch then appears in both.
        pendingMixPanelEventList.addAll(sendedMixPanelEventList);
        return pendingMixPanelEventList;
    }

    /**
     * Sets mixpanel event pending queue to mixpanel event manager queue
     */

    public static void setPendingMixPanelEventList(List<MixPanelEvent> pendingQueue)
    {
        // Replaces the shared list itself, so later events are added to and flushed from the list
        // passed in.
        pendingMixPanelEventList = pendingQueue;
        Log.d("Mixpanel------->", "List set"+pendingMixPanelEventList.size());
    }

    public void clearMixPanelBatchTask()
    {
        // Cancelling the timer stops further flushes, and emptying the pending queue discards
        // events not yet sent.
        if(mixPanelBatchTask != null)
        mixPanelBatchTask.cancel();
        mixPanelBatchTask = null;
        if(pendingMixPanelEventList != null)
        pendingMixPanelEventList.clear();
        Log.d("Mixpanel------->", "Clear task");
    }


}
