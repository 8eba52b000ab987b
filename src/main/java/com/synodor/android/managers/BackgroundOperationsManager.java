/*
 * Carries out notification actions off the UI: posting an inline reply as a comment, and liking or
 * unliking a feed item or comment. Each action ensures a cookie store and a login, sends one
 * request through ServerCommunicator, blocks on lock until the response callback calls
 * notifyWaitingThread or 50 seconds pass, then updates or discards the notification by handing the
 * intent to OSUtils.sendToGCM. The lock and success field are shared by all actions, so actions
 * must not overlap on one instance, and must run on a thread other than the one delivering
 * response callbacks.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.synodor.android.R;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.like.LikeResponse;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.post.PostCommentResponse;
import com.synodor.android.model.post.PostFeedCommentLike;
import com.synodor.android.model.post.PostFeedLike;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.utils.XMPPUtils;
import com.welrelor.notification.StatusBarNotification;

import java.net.CookieHandler;
import java.net.CookieManager;

public class BackgroundOperationsManager {

    /**
     * Upper bound in milliseconds for each blocking wait: 50 × 1000 = 50,000 ms, i.e. 50 seconds.
     */
    private static final int MAX_WAIT_DURATION = 50 * 1000;

    private static final String TAG = BackgroundOperationsManager.class.getSimpleName();

    /**
     * Monitor for the wait/notify handshake between an action and its response callback.
     */
    private final Object lock = new Object();

    private final Context context;

    private final ServerManager serverManager;

    private final Handler coreHandler;

    private final AppSessionManager appSessionManager;

    /**
     * Shared by all requests. It is cleared before each request is sent, written in its response
     * callback and read after the wait ends, so a wait that runs out reads a failure.
     */
    private boolean success;

    /**
     * Holds the login listener registered by the most recent loginIfRequired call that started a
     * login.
     */
    private AppSessionManagerListener sessionManagerListener;

    public BackgroundOperationsManager(Context context, Handler coreHandler,
                                       AppSessionManager appSessionManager, ServerManager serverManager) {
        this.context = context;
        this.coreHandler = coreHandler;
        this.appSessionManager = appSessionManager;
        this.serverManager = serverManager;
    }

    /**
     * The intent must carry extras; a null bundle would throw on the first read.
     */
    public void processCommentNotification(final Intent intent) {
        Bundle bundle = intent.getExtras();
        String feedId = bundle.getString("feedID");
        String resourceId = bundle.getString("resourceID");
        String resourceType = bundle.getString("resourceType");
        String conversationId = bundle.getString("cid");
        String accountId = bundle.getString("accountId");
        String cb = bundle.getString("cb");
        String feedTitle = bundle.getString("feed_title");
        String senderName = bundle.getString("senderName");
        String senderEmail = bundle.getString("senderEmail");
        // Falls back to the generic title extra when feed_title is missing or empty.
        if (TextUtils.isEmpty(feedTitle)) {
            feedTitle = bundle.getString("title");
        }
        // Runs before the reply text is checked, so a login may be started even when nothing is
        // then sent.
        loginIfRequired(intent);
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        String text = null;
        if (remoteInput != null) {
            text = remoteInput.getString("KEY_TEXT_REPLY");
        }
        // No reply text means no request and no notification change; the method returns before the
        // success flag is touched.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(text);
        PostCommentData commentData = new PostCommentData();
        commentData.setFeedID(feedId);
        commentData.setResourceID(resourceId);
        commentData.setResourceType(resourceType);
        commentData.setReplyTo(cb);
        commentData.setNoteTitle(feedTitle);
        PostComment postComment = FeedManager.getPostComment(textBuilder, commentData, conversationId,
                XMPPUtils.getUUID(), null, null, false, null, null, null, context, "");
        // With a reply-to id present, the comment is prefixed with an at-mention link to the
        // sender: the text becomes the link for "@" plus senderName, a space, then the typed
        // reply.
        if (!TextUtils.isEmpty(cb)) {
            String link = CustomTextUtils.createAtMentionLink("@" + senderName, cb, senderEmail, senderName, accountId, 0, true);
            link += " " + postComment.getCommentText();
            postComment.setCommentText(link);
        }
        postComment.setAccountId(accountId);
        success = false;
        ServerCommunicator.SendConversationRequest(postComment, new ServerResponseReceiver.ReceiverAdapter<PostCommentResponse>() {
            @Override
            public void onReceiveResultSuccess(PostCommentResponse response, ConvoObject requestObject) {
                success = true;
                notifyWaitingThread();
            }

            @Override
            public void onReceiveResultFailure(String appCode, String errorCode, ConvoObject requestObject, int httpCode) {
                success = false;
                notifyWaitingThread();
            }
        }, context, false, serverManager);
        // If the callback runs before this wait begins, its notify finds no waiter and the wait
        // lasts the full 50 seconds, but the success value it wrote is still what is read next.
        waitForJobToComplete();
        if (success) {
            discardNotification(intent);
        } else {
            showFailureNotification(intent, text, context.getString(R.string.error_inline_notif_comment_publich));
            discardNotification(intent);
        }
    }

    /**
     * An interrupt ends the wait early and is swallowed, so the caller reads whatever success
     * holds at that moment.
     */
    private void waitForJobToComplete() {
        synchronized (lock) {
            try {
                lock.wait(MAX_WAIT_DURATION);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * notify wakes one waiter; since each action waits for its own request, at most one thread
     * should be waiting at a time.
     */
    private void notifyWaitingThread() {
        synchronized (lock) {
            lock.notify();
        }
    }

    private void showFailureNotification(Intent intent, String text, String message) {
        intent.putExtra("category", "error_comment");
        intent.putExtra("message", message);
        intent.putExtra("data", text);
        OSUtils.sendToGCM(context, intent);
    }

    /**
     * forceDiscard is set alongside the discard action; any extras already on the intent are sent
     * with it.
     */
    private void discardNotification(Intent intent) {
        intent.putExtra("action", "com.synodor.android.action.NOTIFICATION_DISCARDED");
        intent.putExtra("forceDiscard", true);
        OSUtils.sendToGCM(context, intent);
    }

    public void toggleLike(String action, Intent intent) {
        String feedId = intent.getStringExtra("feedID");
        String resourceId = intent.getStringExtra("resourceID");
        String resourceType = intent.getStringExtra("resourceType");
        String conversationId = intent.getStringExtra("cid");
        String accountId = intent.getStringExtra("accountId");
        // The notification is updated before the request: the flag is true for action like and
        // false for anything else, and the inverse is passed again if the request fails.
        processFeedNotification(intent.getExtras(), ("like".equals(action) ? true : false));
        loginIfRequired(intent);
        // A cid extra selects a comment like; without it the feed item named by feedID, resourceID
        // and resourceType is liked.
        if (conversationId != null) {
            toggleLikeComment(action, conversationId, intent, accountId);
        } else {
            toggleLikeFeed(feedId, resourceId, resourceType, action, accountId, intent);
        }
    }

    private void loginIfRequired(Intent intent) {
        // A default CookieManager is installed when none exists, giving java.net requests a place
        // to keep session cookies.
        if (CookieManager.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        // The listener is registered before login starts, so callbacks from this login reach it.
        if (!appSessionManager.isLoggedIn()) {
            sessionManagerListener = new AppSessionManagerListener(intent);
            appSessionManager.registerCallbacks(sessionManagerListener);
            appSessionManager.login(true, true, false, null, null, serverManager);
        }
    }

    private void toggleLikeFeed(String feedId, String resourceId, String resourceType, String action, String accountId, Intent intent) {
        String title = intent.getStringExtra("title");
        PostFeedLike postFeedLike = new PostFeedLike();
        postFeedLike.setFeedId(feedId);
        postFeedLike.setResourceId(resourceId);
        // resourceType must be a decimal integer string; e.g. "5" gives app instance id 5, while
        // null or non-numeric text throws NumberFormatException before any request is sent.
        postFeedLike.setAppInstanceId(Integer.parseInt(resourceType));
        postFeedLike.setPathId(resourceId);
        postFeedLike.setAccountId(accountId);
        // Path types and names go out as one-element JSON-style arrays; e.g. resourceType 5
        // becomes ["5"], and the name is the title extra when set, else resourceId.
        StringBuilder resourceTypeBuilder = new StringBuilder();
        resourceTypeBuilder.append("[\"").append(resourceType).append("\"]");
        postFeedLike.setPathTypes(resourceTypeBuilder.toString());
        postFeedLike.setAction(action);
        StringBuilder resourceIdBuilder = new StringBuilder();
        resourceIdBuilder.append("[\"");
        if (!TextUtils.isEmpty(title)) {
            resourceIdBuilder.append(title);
        } else {
            resourceIdBuilder.append(resourceId);
        }
        resourceIdBuilder.append("\"]");
        postFeedLike.setPathNames(resourceIdBuilder.toString());
        success = false;
        ServerCommunicator.SendLikeRequest(postFeedLike, false, new ServerResponseReceiver.ReceiverAdapter<LikeResponse>() {
            @Override
            public void onReceiveResultSuccess(LikeResponse response, ConvoObject requestObject) {
                success = true;
                notifyWaitingThread();
            }

            @Override
            public void onReceiveResultFailure(String appCode, String errorCode, ConvoObject requestObject, int httpCode) {
                success = false;
                notifyWaitingThread();
            }
        }, context, false, serverManager);
        waitForJobToComplete();
        if (!success) {
            processFeedNotification(intent.getExtras(), ("like".equals(action) ? false : true));
        }
    }

    /**
     * Finds the notification by its category and resourceID extras, not feedID, and forwards the
     * flag as StatusBarNotification's silent argument.
     */
    private void processFeedNotification(Bundle bundle, boolean silent) {
        String feedId = bundle.getString("resourceID");
        String feedCategory = bundle.getString("category");
        StatusBarNotification.getInstance(context).updateFeedNotification(context.getApplicationContext(), feedCategory, feedId, silent);
    }

    private void toggleLikeComment(String action, String conversationId, Intent intent, String accountId) {
        PostFeedCommentLike postFeedCommentLike = new PostFeedCommentLike();
        postFeedCommentLike.setConversationId(conversationId);
        postFeedCommentLike.setAction(action);
        postFeedCommentLike.setAccountId(accountId);
        success = false;
        // The raw adapter type means the success callback receives the response as a plain Object.
        ServerCommunicator.SendLikeRequest(postFeedCommentLike, false, new ServerResponseReceiver.ReceiverAdapter() {
            @Override
            public void onReceiveResultSuccess(Object object, ConvoObject requestObject) {
                success = true;
                notifyWaitingThread();
            }

            @Override
            public void onReceiveResultFailure(String appCode, String errorCode, ConvoObject requestObject, int httpCode) {
                success = false;
                notifyWaitingThread();
            }
        }, context, false, serverManager);
        waitForJobToComplete();
        if (!success) {
            processFeedNotification(intent.getExtras(), ("like".equals(action) ? false : true));
        }
    }

    /**
     * Receives callbacks for logins started by loginIfRequired; it overrides only onLoginSuccess,
     * which just logs.
     */
    private class AppSessionManagerListener extends AbstractAppSessionManagerCallback {

        private Intent intent;

        public AppSessionManagerListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onLoginSuccess(LoginResponse response) {
            Log.d(TAG, "Yeeeee, I logged in using background service");
        }
    }

}
