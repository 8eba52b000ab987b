/*
 * Requests trending items for a key and time range, hands the reply to the registered callback,
 * and caches the latest list plus a separate list for "week" replies. loadTrendswithTimeRange
 * builds a TrendRequest and marks loading. It sends the request at once, but only when the feed
 * manager from ConvoInstanceFactory reports an established session. The shared receiver stores the
 * reply, notifies callbacks and clears the pending request and keys. registerCallback replaces the
 * whole set, so at most one callback is held, and callbacks is null before the first registration
 * and after destroy.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.TrendsManagerCallback;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.post.TrendRequest;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrendsManager {
    private static final String LOG_TAG = "TrendManager";
    private final int TAGS_LIMIT = 10;
    private Context context;
    private Runnable currentCall = null;
    private ServerResponseReceiver.Receiver<List<TrendResponseObject>> receiver;
    private TrendRequest currentRequest = null;
    private String currentKey;
    private String requestedKey;
    private Set<TrendsManagerCallback> callbacks;
    private Handler backgroundHandler;
    private List<TrendResponseObject> trendResponseObjectArrayList;
    private List<TrendResponseObject> trendWeekResponseObjectArrayList;
    private String timeRange;
    /**
     * Starts true and is set true again on each load; read through isLoadingTrends.
     */
    private boolean isLoadingTrends = true;

    public TrendsManager(Context context, Handler backgroundHandler) {
        this.backgroundHandler = backgroundHandler;
        // The week list starts empty, so its getter returns an empty list before any week reply,
        // while the general list stays null until the first success.
        this.trendWeekResponseObjectArrayList = new ArrayList<>();

        receiver = new ServerResponseReceiver.Receiver<List<TrendResponseObject>>() {
            @Override
            public void onReceiveResultSuccess(List<TrendResponseObject> resultData, ConvoObject data) {
                if (currentRequest != null && data instanceof TrendRequest) {
                    // Replaced on the next line by resultData itself, so the cached list is the
                    // same object passed to callbacks.
                    trendResponseObjectArrayList = new ArrayList<>();
                    setTrendResponseObjectArrayList(resultData);

                    TrendRequest request = (TrendRequest) data;
                    // Only a "week" range, in any letter case, updates the week cache; other
                    // ranges leave it holding the last week reply.
                    if (request.getTimeRange().equalsIgnoreCase("week")) {
                        trendWeekResponseObjectArrayList = new ArrayList<>();
                        setWeekTrendResponseObjectArrayList(resultData);
                    }

                    // Catching here keeps a throwing callback, or a null callbacks set after
                    // destroy, from skipping the key and request reset below.
                    try {
                        for (TrendsManagerCallback callback : callbacks) {
                            callback.onTrendsLoadSuccess(callback, request.getStartingWith(), resultData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestedKey = currentKey = null;
                    currentRequest = null;
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorTag, ConvoObject data, int serverCode) {

                // Failure replies that arrive before any registration or after destroy are
                // dropped.
                if (callbacks == null) return;
                for (TrendsManagerCallback callback : callbacks) {
                    // Casts data to TrendRequest to report which key failed.
                    callback.onTrendsLoadError(callback, ((TrendRequest) data).getStartingWith());
                }
                requestedKey = currentKey = null;
            }

            @Override
            public void onReceiveResultProgress(int progressed, int total) {

            }
        };

        this.context = context;

    }

    /**
     * Sends at once, with no delay and no duplicate check; currentRequest and the loading flag are
     * set even when the session check below skips the send.
     */
    public void loadTrendswithTimeRange(String key, final int limit, String timeRange) {
        currentKey = key;
        this.timeRange = timeRange;
        {
            setisLoadingTrends(true);
            currentRequest = new TrendRequest(key, limit, this.timeRange);
            if (ConvoInstanceFactory.getInstance().getFeedManager().isFSessionEstablished())
                ServerCommunicator.sendTrendsRequest(currentRequest, receiver, context);
        }
    }

    public List<TrendResponseObject> getTrendResponseObjectArrayList() {
        return trendResponseObjectArrayList;
    }

    public List<TrendResponseObject> getTrendsWeekResponseObjectArrayList() {
        return trendWeekResponseObjectArrayList;
    }

    public void setTrendResponseObjectArrayList(List<TrendResponseObject> trendResponseObjectArrayList) {
        this.trendResponseObjectArrayList = trendResponseObjectArrayList;
    }


    public void setWeekTrendResponseObjectArrayList(List<TrendResponseObject> trendWeekResponseObjectArrayList) {
        this.trendWeekResponseObjectArrayList = trendWeekResponseObjectArrayList;
    }

    /**
     * Returns the value it was given.
     */
    public boolean setisLoadingTrends(boolean loadingTrends) {
        isLoadingTrends = loadingTrends;
        return loadingTrends;
    }

    public boolean isLoadingTrends() {
        return isLoadingTrends;
    }

    /**
     * Returns false at the first tag whose lowercased, trimmed text does not start with the
     * lowercased, trimmed key; an empty list gives true.
     */
    private boolean areValidTagsForKey(List<TagResponseObject> responseObjects, String key) {
        for (TagResponseObject tagResponseObject : responseObjects) {
            if (!tagResponseObject.toString().toLowerCase().trim().startsWith(key.toLowerCase().trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nulling currentRequest makes the receiver ignore a success that arrives afterwards.
     */
    public void cancelRequest() {
        backgroundHandler.removeCallbacks(currentCall);
        currentRequest = null;
        requestedKey = currentKey = null;
    }

    public void registerCallback(TrendsManagerCallback callback) {
        // Each registration starts a new set, dropping any earlier callback.
        callbacks = new HashSet<>();
        callbacks.add(callback);
    }

    public void unregisterCallback(TrendsManagerCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void destroy() {
        destroy(false);
    }

    public void destroy(boolean force) {
        // Context is released only while callbacks is non-null, so a second destroy does nothing.
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
            context = null;
        }
    }

}
