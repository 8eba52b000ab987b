/*
 * Fetches tag suggestions for a typed prefix from the server after a short delay and passes the
 * sorted result to every registered callback. loadTagsWithKey records the latest key and posts a
 * Runnable that runs 100 ms later on the background handler. When the Runnable runs it reads the
 * newest currentKey, and it skips a key equal to the one already sent. The shared receiver accepts
 * a reply only if it matches the pending request's prefix, then clears currentKey, requestedKey
 * and currentRequest so the next key can go out.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.listeners.TagManagerCallback;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.post.TagRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private static final String LOG_TAG = TagManager.class.getSimpleName();
    /**
     * Result count used by the one-argument loadTagsWithKey.
     */
    private final int TAGS_LIMIT = 10;
    private Context context;
    private Runnable currentCall = null;
    private ServerResponseReceiver.Receiver<List<TagResponseObject>> receiver;
    private TagRequest currentRequest = null;
    /**
     * currentKey is the latest key asked for and requestedKey is the key last sent; both are null
     * when nothing is pending.
     */
    private String currentKey;
    private String requestedKey;
    private Set<TagManagerCallback> callbacks = new HashSet<>();
    private Handler backgroundHandler;

    public TagManager(Context context, Handler backgroundHandler) {
        this.backgroundHandler = backgroundHandler;

        receiver = new ServerResponseReceiver.Receiver<List<TagResponseObject>>() {
            @Override
            public void onReceiveResultSuccess(List<TagResponseObject> resultData, ConvoObject data) {
                // Ignores replies for anything but a TagRequest, and any reply that arrives after
                // cancelRequest has nulled currentRequest.
                if (currentRequest != null && data instanceof TagRequest) {
                    TagRequest request = (TagRequest) data;
                    // A late reply for an older prefix, such as "ca" after the user typed "cat",
                    // does not match currentRequest and is dropped without telling callbacks.
                    if (currentRequest.getStartingWith().equals(request.getStartingWith())) {
                        // Sorts resultData in place, so callbacks receive the sorted list itself.
                        Collections.sort(resultData, new TagResponseObject.TagResponseObjectComparator());
                        for (TagManagerCallback callback : callbacks) {
                            callback.onTagsLoadSuccess(callback, request.getStartingWith(), resultData);
                        }
                        requestedKey = currentKey = null;
                        currentRequest = null;
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorTag, ConvoObject data, int serverCode) {
                // Reports failure only while the latest key is still the one that was sent; if
                // newer input has replaced it, the error is ignored.
                if (currentKey != null && currentKey.equals(requestedKey)) {
                    for (TagManagerCallback callback : callbacks) {
                        callback.onTagsLoadError(callback, ((TagRequest) data).getStartingWith());
                    }
                    requestedKey = currentKey = null;
                }
            }

            @Override
            public void onReceiveResultProgress(int progressed, int total) {

            }
        };

        this.context = context;
    }

    public void loadTagsWithKey(String key, final int limit) {
        currentKey = key;
        currentCall = new Runnable() {
            @Override
            public void run() {
                // Uses currentKey at run time rather than the key captured at posting, so a burst
                // of calls sends only the newest key once.
                if (currentKey != null && (requestedKey == null || !requestedKey.equals(currentKey))) {
                    requestedKey = currentKey;
                    currentRequest = new TagRequest(requestedKey, limit);
                    ServerCommunicator.sendTagsRequest(currentRequest, receiver, context);
                }
            }
        };
        backgroundHandler.postDelayed(currentCall, 100);
    }

    public void loadTagsWithKey(String key) {
        loadTagsWithKey(key, TAGS_LIMIT);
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

    public void cancelRequest() {
        // Removes only the Runnable from the most recent loadTagsWithKey call, if it has not run
        // yet.
        backgroundHandler.removeCallbacks(currentCall);
        currentRequest = null;
        requestedKey = currentKey = null;
    }

    public void registerCallback(TagManagerCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(TagManagerCallback callback) {
        callbacks.remove(callback);
    }

    public void destroy() {
        destroy(false);
    }

    /**
     * force is not read; cancelRequest runs first, so the latest pending Runnable cannot send a
     * request after the context is released.
     */
    public void destroy(boolean force) {
        cancelRequest();
        callbacks.clear();
        callbacks = null;
        context = null;
    }

}
