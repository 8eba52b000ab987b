package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnEmailReplyResponseListener;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.FeedHandlerListener;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.PollResponse;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.CommentDeleteResponse;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ConversationThreadData;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.comments.ResourceLink;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.file.File;
import com.synodor.android.model.like.LikeInfo;
import com.synodor.android.model.like.LikeInfoDetail;
import com.synodor.android.model.like.LikeInfoResource;
import com.synodor.android.model.like.LikeInfoUser;
import com.synodor.android.model.like.LikesResponse;
import com.synodor.android.model.post.CommentsRequest;
import com.synodor.android.model.post.FetchChatRequest;
import com.synodor.android.model.post.NoteConversationDelete;
import com.synodor.android.model.post.PermissionUpdateRequest;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.post.PostCommentResponse;
import com.synodor.android.model.post.PostCommentStatus;
import com.synodor.android.model.post.PostCommentStatusResponse;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.post.PostDetailComment;
import com.synodor.android.model.post.PostFeedCommentLike;
import com.synodor.android.model.post.PostFeedCommentLikes;
import com.synodor.android.model.post.PostFeedLike;
import com.synodor.android.model.post.PostItemsRequest;
import com.synodor.android.model.post.PostSearchFilter;
import com.synodor.android.model.post.UpdateSharingInfoRequest;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.resource.feed.FetchRequest;
import com.synodor.android.model.resource.feed.PollRequest;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.note.NoteDeleteResponse;
import com.synodor.android.model.resource.note.NoteRequest;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ptcl_noc.ReadPostNotificationSettingsManager;
import com.synodor.android.ptcl_noc.listeners.OnUpdatePostNotiSettingsListener;
import com.synodor.android.ptcl_noc.models.UpdatePostNotiRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.UrlUtils;
import com.synodor.xmpp.chat.model.ChatMatches;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The feed's own logic: pages and polls of the feed for the FeedHandlers it creates, the detail of
 * each opened post with its comments and likes, publishing comments, and the post options (star,
 * mute, delete, sharing, notifications). Details are kept per resource id; listeners hear of every
 * change on the main thread, where Volley delivers the replies.
 */
public class FeedManager {

    private static final String LOG_TAG = "FeedManager";

    /**
     * Comments asked for per page.
     */
    private static final int COMMENTS_PAGE_SIZE = 10;
    private static final int RESPONSE_OK = 200;

    /**
     * True once the cached feed was handed to a handler and no server page has replaced it.
     */
    public boolean loadedFromCache = false;

    private final Context context;
    private final AppSessionManager appSessionManager;
    private final ShareBaseManager shareBaseManager;
    private final Handler backgroundHandler;
    private final Handler mainThread;
    private final ServerManager serverManager;
    private final NotificationCenterManager notificationCenterManager;
    private final GroupManager groupManager;
    private final UserManager userManager;
    private final FileUploadManager fileUploadManager;
    private final NetworkConnectivityManager networkConnectivityManager;
    private FeedsDiskManager feedsDiskManager;

    private final Set<FeedManagerListener> listeners = new CopyOnWriteArraySet<>();
    private final List<FeedHandler> feedHandlers = new CopyOnWriteArrayList<>();
    private final Map<String, DetailResponse> itemDetails = new ConcurrentHashMap<>();
    private final Map<String, FeedItem> feedItems = new ConcurrentHashMap<>();
    private final Map<String, PostCommentStatusResponseData> commentStatuses = new ConcurrentHashMap<>();
    private final Set<String> publishingEditedComments = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> deletedPosts = Collections.synchronizedSet(new HashSet<String>());
    private List<PinnedContent> pinnedPosts;
    private boolean fSessionEstablished = false;
    /**
     * The feed of the last login, held back while a pinned post is shown first.
     */
    private FeedRequestResponse pendingLoginFeed;
    private boolean isDestroyed = false;

    private final AbstractAppSessionManagerCallback appSessionCallback = new AbstractAppSessionManagerCallback() {
        @Override
        public void onLoginSuccess(LoginResponse loginResponse) {
            loginDataReceived(loginResponse);
        }

        @Override
        public void onBadAuth() {
            fSessionEstablished = false;
            for (FeedManagerListener listener : listeners) {
                listener.onFeedManagerBadAuth();
            }
        }
    };

    public FeedManager(Context context, AppSessionManager appSessionManager, ShareBaseManager shareBaseManager,
                       Handler backgroundHandler, Handler mainThread, ServerManager serverManager,
                       NotificationCenterManager notificationCenterManager, GroupManager groupManager,
                       UserManager userManager, FileUploadManager fileUploadManager,
                       NetworkConnectivityManager networkConnectivityManager) {
        this.context = context;
        this.appSessionManager = appSessionManager;
        this.shareBaseManager = shareBaseManager;
        this.backgroundHandler = backgroundHandler;
        this.mainThread = mainThread;
        this.serverManager = serverManager;
        this.notificationCenterManager = notificationCenterManager;
        this.groupManager = groupManager;
        this.userManager = userManager;
        this.fileUploadManager = fileUploadManager;
        this.networkConnectivityManager = networkConnectivityManager;
        appSessionManager.registerCallbacks(appSessionCallback);
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(FeedManagerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(FeedManagerListener listener) {
        listeners.remove(listener);
    }

    private FeedsDiskManager getFeedsDiskManager() {
        if (feedsDiskManager == null) {
            feedsDiskManager = new FeedsDiskManager(context, appSessionManager);
        }
        return feedsDiskManager;
    }

    // ---- feed pages and polls ----

    /**
     * The whole feed, as the main feed screen shows it, in the order the user chose.
     */
    public FeedHandler createFeedHandler(FeedHandlerListener listener) {
        return createFeedHandler(listener, null, false, false, false, false,
                FeedTogglePrefrence.getPostFilter(context));
    }

    public FeedHandler createFeedHandler(FeedHandlerListener listener, PostSearchFilter filter, boolean includeChats,
                                         boolean isSearch, boolean applyHighlight, boolean includeDrafts,
                                         String postDisplayOption) {
        FeedHandler handler = new FeedHandler(listener, this, filter, includeChats, isSearch, applyHighlight,
                includeDrafts, postDisplayOption, backgroundHandler, mainThread, groupManager, userManager);
        handler.init();
        feedHandlers.add(handler);
        return handler;
    }

    public void handlerDestroyed(FeedHandler handler) {
        feedHandlers.remove(handler);
    }

    /**
     * One page of the feed from offset. The callback gets the reply and 200, or null and the
     * error code.
     */
    public void fetchFeed(final int offset, boolean isSearch, final PostSearchFilter filter, boolean applyHighlight,
                          boolean includeChats, boolean includeDrafts, String postDisplayOption, String clientId,
                          final Callback<FeedRequestResponse> callback) {
        FetchRequest request = new FetchRequest(filter, applyHighlight, includeChats, includeDrafts, postDisplayOption);
        request.setIsSearch(isSearch);
        request.setClientId(clientId);
        request.setFromIndex(offset);
        request.setItemsCount(FetchRequest.FETCH_PAGE_SIZE);
        // sortBy 2 orders by creation ("latest post"), 1 by last activity.
        request.setSortBy("latestPost".equalsIgnoreCase(postDisplayOption) ? 2 : 1);

        ServerCommunicator.sendFetchRequest(request, new ServerResponseReceiver.ReceiverAdapter<FeedRequestResponse>() {
            @Override
            public void onReceiveResultSuccess(FeedRequestResponse response, ConvoObject requestObject) {
                fSessionEstablished = true;
                loadedFromCache = false;
                feedResponseReceived(response);
                if (offset == 0 && filter == null) {
                    getFeedsDiskManager().saveFeedsInCache(response.getFeedItems());
                    if (response.getPinnedContents() != null) {
                        updatePinnedPosts(response.getPinnedContents());
                    }
                }
                callback.call(response, RESPONSE_OK);
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                Log.w(LOG_TAG, "Feed fetch failed: " + errorCode + " " + error);
                reportFailure(callback, errorCode);
            }
        }, context);
    }

    /**
     * What changed since lastFeedPollTimestamp. Details of changed posts that are open are reloaded
     * and their listeners told.
     */
    public void pollForFeed(String lastFeedPollTimestamp, PostSearchFilter filter, boolean applyHighlight,
                            boolean includeChats, boolean includeDrafts, boolean isSearch, String clientId,
                            String postDisplayOption, final Callback<PollResponse> callback) {
        // PollRequest hands its flags on in its own order; this gives the superclass each flag under
        // its own name.
        PollRequest request = new PollRequest(filter, includeChats, applyHighlight, includeDrafts, isSearch, postDisplayOption);
        request.setLastFeedPollTimestamp(lastFeedPollTimestamp);
        request.setClientId(clientId);

        ServerCommunicator.SendPollRequest(request, new ServerResponseReceiver.ReceiverAdapter<PollResponse>() {
            @Override
            public void onReceiveResultSuccess(PollResponse response, ConvoObject requestObject) {
                feedResponseReceived(response);
                for (FeedItem item : response.getFeedItems()) {
                    updateDetailOnPoll(item);
                }
                callback.call(response, RESPONSE_OK);
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                callback.call(null, errorCode);
            }
        }, context);
    }

    private <T> void reportFailure(final Callback<T> callback, final int errorCode) {
        if (errorCode == 401) {
            fSessionEstablished = false;
            for (FeedManagerListener listener : listeners) {
                listener.onFeedManagerBadAuth();
            }
        }
        callback.call(null, errorCode);
    }

    private void feedResponseReceived(FeedRequestResponse response) {
        if (response.getFeedItems() != null) {
            for (FeedItem item : response.getFeedItems()) {
                feedItems.put(item.getResourceId(), item);
            }
        }
        shareBaseManager.feedDataReceived(response);
    }

    /**
     * A changed post that has a detail gets its detail brought up to date: a deleted one is marked,
     * another is reloaded from the server.
     */
    private void updateDetailOnPoll(FeedItem item) {
        DetailResponse detail = itemDetails.get(item.getResourceId());
        if (detail == null) {
            return;
        }
        if (item.isDeleted()) {
            deletedPosts.add(item.getResourceId());
            for (FeedManagerListener listener : listeners) {
                listener.onPostDeleted(item.getResourceId());
            }
            return;
        }
        detail.updateDataFromFeedItem(item);
        detail.setLoadingOnPollResponse(true);
        for (FeedManagerListener listener : listeners) {
            listener.onDetailUpdatedOnPollResponse(this, detail, item.getResourceId());
        }
        if (!ResourceUtils.isChat(item.getResourceType())) {
            loadDetailFromServer(item, true, detail); // the post as the server now holds it (an edit's revision and editor)
        }
        loadDetailConversations(item.getResourceId());
    }

    /**
     * Tells every handler that the feed changed, so visible ones poll.
     */
    public void feedItemsChanged() {
        for (FeedManagerListener listener : listeners) {
            listener.feedItemsChanged();
        }
    }

    public void pollNonFilteredFeed() {
        feedItemsChanged();
    }

    public boolean isFSessionEstablished() {
        return fSessionEstablished;
    }

    /**
     * The cached feed is the home feed: every handler without a filter shows it again.
     */
    public void loadFeedsFromCache() {
        for (FeedHandler handler : feedHandlers) {
            if (handler.getFilter() == null) {
                handler.loadFeedsFromCache();
            }
        }
    }

    public void loadFeedsFromCache(Callback<FeedRequestResponse> callback) {
        getFeedsDiskManager().loadFeedsFromCache((response, code) -> {
            loadedFromCache = true;
            callback.call(response, code);
        });
    }

    /**
     * With clear the cached feed is dropped; otherwise the items held now are cached.
     */
    public void updateOrClearCache(boolean clear) {
        if (clear) {
            getFeedsDiskManager().clearFeedsCache();
            return;
        }
        for (FeedHandler handler : feedHandlers) {
            if (!handler.isTextSearch() && !handler.getFeedItems().isEmpty()) {
                synchronized (handler.getFeedItems()) {
                    getFeedsDiskManager().saveFeedsInCache(new ArrayList<>(handler.getFeedItems()));
                }
                return;
            }
        }
    }

    public List<PinnedContent> getPinnedPosts() {
        if (pinnedPosts == null) {
            pinnedPosts = getFeedsDiskManager().loadPinnedFromCache();
        }
        return pinnedPosts;
    }

    public void updatePinnedPosts(List<PinnedContent> pinnedContents) {
        pinnedPosts = pinnedContents;
        getFeedsDiskManager().savePinnedPostsInCache(pinnedContents);
    }

    /**
     * The login reply carries the first feed page as JSON. It is handed to the listeners at once,
     * or, while a pinned post opens first, when processLoginDataAfterPinPost is called.
     */
    private void loginDataReceived(LoginResponse loginResponse) {
        shareBaseManager.loginDataReceived(loginResponse);
        if (TextUtils.isEmpty(loginResponse.getFeedData())) {
            return;
        }
        try {
            FeedRequestResponse feed = JSONParserUtils.fromJson(loginResponse.getFeedData(), FeedRequestResponse.class);
            if (feed == null) {
                return;
            }
            feedResponseReceived(feed);
            pendingLoginFeed = feed;
            if (!isPinPostActive()) {
                processLoginDataAfterPinPost();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read the feed of the login reply", e);
        }
    }

    private boolean isPinPostActive() {
        return appSessionManager.getLoginData() != null && appSessionManager.getLoginData().getNetwork_settings() != null
                && appSessionManager.getLoginData().getNetwork_settings().isActivated_post_enabled()
                && appSessionManager.getLoginData().getPinPostApi() != null
                && !TextUtils.isEmpty(appSessionManager.getLoginData().getPinPostApi().getWelrelorLink());
    }

    public void processLoginDataAfterPinPost() {
        final FeedRequestResponse feed = pendingLoginFeed;
        pendingLoginFeed = null;
        if (feed == null) {
            return;
        }
        for (FeedManagerListener listener : listeners) {
            listener.feedItemsReceivedOnLogin(new ArrayList<>(feed.getFeedItems()), feed.getUsers(), feed.getGroups(),
                    feed.getPinnedContents());
        }
    }

    public void onDestroy() {
        isDestroyed = true;
        appSessionManager.unregisterCallbacks(appSessionCallback);
        for (FeedHandler handler : new ArrayList<>(feedHandlers)) {
            handler.destroy();
        }
        feedHandlers.clear();
        listeners.clear();
        itemDetails.clear();
        feedItems.clear();
        commentStatuses.clear();
    }

    // ---- post detail ----

    public DetailResponse getItemDetail(String resourceId) {
        return resourceId == null ? null : itemDetails.get(resourceId);
    }

    public FeedItem getFeedItem(String resourceId) {
        if (resourceId == null) {
            return null;
        }
        FeedItem item = feedItems.get(resourceId);
        if (item == null) {
            for (FeedHandler handler : feedHandlers) {
                item = handler.getFeedItem(resourceId);
                if (item != null) {
                    break;
                }
            }
        }
        if (item == null && itemDetails.get(resourceId) != null) {
            item = itemDetails.get(resourceId).getBaseFeedItem();
        }
        return item;
    }

    public boolean isPostDeletedOrNotAccessible(String resourceId) {
        DetailResponse detail = itemDetails.get(resourceId);
        return deletedPosts.contains(resourceId) || (detail != null && !detail.isAccessible());
    }

    public void loadDetailItem(FeedItem feedItem) {
        loadDetailItem(feedItem, false, false, false);
    }

    /**
     * The detail screen's load once it is shown: the post and its first comments from the server;
     * with replace a held detail is built anew from the feed item first.
     */
    public void loadDetailItem(FeedItem feedItem, boolean replace) {
        loadDetailItem(feedItem, true, true, true, false, replace);
    }

    public void loadDetailItem(FeedItem feedItem, boolean loadFromServer, boolean loadConversations, boolean notify) {
        loadDetailItem(feedItem, loadFromServer, loadConversations, notify, false, false);
    }

    /**
     * Builds the detail of a post from its feed item at once, so getItemDetail has it right after
     * this call, then optionally reloads the post and its first comments from the server. A post
     * loaded from the server whose detail holds no comments (an empty shell, as a notification
     * opens it) has its first comments fetched even without loadConversations, once the post has
     * come, so the screen refreshed by the comments knows the post. With loadLikes the likes are
     * asked for too; with replace a held detail is built anew.
     */
    public void loadDetailItem(FeedItem feedItem, boolean loadFromServer, boolean loadConversations, boolean notify,
                               boolean loadLikes, boolean replace) {
        if (feedItem == null || feedItem.getResourceId() == null) {
            return;
        }
        String resourceId = feedItem.getResourceId();
        feedItems.put(resourceId, feedItem);
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null || replace) {
            detail = newDetail(feedItem);
            itemDetails.put(resourceId, detail);
        } else {
            detail.updateDataFromFeedItem(feedItem);
        }
        if (notify) {
            for (FeedManagerListener listener : listeners) {
                listener.onFeedItemDetailLoaded(detail);
            }
        }
        if (loadFromServer) {
            loadDetailFromServer(feedItem, notify, detail, !loadConversations && commentsHeld(detail) == 0);
        }
        if (loadConversations) {
            loadDetailConversations(resourceId);
        }
        if (loadLikes) {
            getLikesForLink(resourceId);
        }
    }

    private static DetailResponse newDetail(FeedItem feedItem) {
        if (ResourceUtils.isLink(feedItem.getResourceType())) {
            return new LinkResponse(feedItem);
        }
        return new NoteResponse(feedItem);
    }

    /**
     * Asks the server for a post the app may not have seen yet; listeners get it through
     * onFeedItemDetailLoaded.
     */
    public void loadDetail(String feedId, String resourceId, String resourceType) {
        FeedItem item = getFeedItem(resourceId);
        if (item == null) {
            item = new FeedItem();
            item.setFeedId(feedId == null ? "" : feedId);
            item.setResourceId(resourceId);
            item.setResourceType(resourceType);
        }
        loadDetailFromServer(item, true, itemDetails.get(resourceId)); // a chat's detail holds the files sent in it
    }

    /**
     * Reloads a post that is already known, with its comments when loadConversations.
     */
    public void loadDetail(String resourceId, boolean loadConversations) {
        FeedItem item = getFeedItem(resourceId);
        if (item == null) {
            return;
        }
        loadDetailFromServer(item, true, itemDetails.get(resourceId));
        if (loadConversations) {
            loadDetailConversations(resourceId);
        }
    }

    /**
     * GET note or link for the post. The reply replaces the held detail, keeping its comments and
     * screen state; a post the server refuses is marked not accessible.
     */
    public void loadDetailFromServer(final FeedItem feedItem, final boolean notify, DetailResponse cachedDetail) {
        loadDetailFromServer(feedItem, notify, cachedDetail, false);
    }

    /** With thenComments the post's first comments are asked for once the post has come. */
    private void loadDetailFromServer(final FeedItem feedItem, final boolean notify, DetailResponse cachedDetail,
                                      final boolean thenComments) {
        final String resourceId = feedItem.getResourceId();
        if (cachedDetail != null) {
            cachedDetail.setLoading(true);
        }
        NoteRequest request = new NoteRequest();
        request.setItem_id(resourceId);
        request.setFeed_id(feedItem.getFeedId());
        ServerResponseReceiver.Receiver<DetailResponse> receiver = new ServerResponseReceiver.ReceiverAdapter<DetailResponse>() {
            @Override
            public void onReceiveResultSuccess(DetailResponse response, ConvoObject requestObject) {
                deletedPosts.remove(resourceId);
                if (response.getBaseFeedItem() == null) {
                    FeedItem known = getFeedItem(resourceId);
                    response.setBaseFeedItem(known != null ? known : feedItem);
                }
                processDetailResponse(response, resourceId, notify);
                if (thenComments) {
                    loadDetailConversations(resourceId);
                }
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                Log.w(LOG_TAG, "Detail of " + resourceId + " failed: " + errorCode);
                DetailResponse detail = itemDetails.get(resourceId);
                if (errorCode == 403 || errorCode == 404) {
                    if (detail == null) {
                        detail = newDetail(feedItem);
                        itemDetails.put(resourceId, detail);
                    }
                    detail.setAccessible(false);
                }
                if (detail != null) {
                    detail.setLoading(false);
                    for (FeedManagerListener listener : listeners) {
                        listener.onFeedItemDetailLoaded(detail);
                    }
                }
            }
        };
        if (ResourceUtils.isLink(feedItem.getResourceType())) {
            ServerCommunicator.SendDetailedLinkRequest(request, receiver, context);
        } else {
            ServerCommunicator.SendDetailedNoteRequest(request, receiver, context);
        }
    }

    public void processDetailResponse(DetailResponse response, String resourceId) {
        processDetailResponse(response, resourceId, true);
    }

    private void processDetailResponse(DetailResponse response, String resourceId, boolean notify) {
        DetailResponse held = itemDetails.get(resourceId);
        if (held != null && held != response) {
            DetailResponse.DisplayProperties own = response.getDisplayProperties(); // the reply's text, not the held revision's
            response.update(held);
            response.setDisplayProperties(own);
            response.setLikeInfo(response.getLikeInfo() != null ? response.getLikeInfo() : held.getLikeInfo());
        }
        if (response.getConversations() == null && response.getBaseFeedItem() != null) {
            response.setConversations(new DetailConversationResponse(response.getBaseFeedItem()));
        }
        response.setIsDetailResponse(true);
        response.setUpdated(true);
        response.setAccessible(true);
        response.setLoading(false);
        itemDetails.put(resourceId, response);
        if (notify) {
            for (FeedManagerListener listener : listeners) {
                listener.onFeedItemDetailLoaded(response);
            }
        }
    }

    /**
     * After editing a post: its new content is held and the feed refreshed.
     */
    public void updateNoteResponseForUI(NoteResponse noteResponse) {
        processDetailResponse(noteResponse, noteResponse.getResourceId(), true);
        feedItemsChanged();
    }

    // ---- comments ----

    public void loadDetailConversations(String resourceId) {
        loadDetailConversations(resourceId, false);
    }

    /**
     * The first page of the post's comments; a held detail gets them merged in, a missing one is
     * made from the feed item. isCommentScreen is kept for the caller's screen only.
     */
    public void loadDetailConversations(final String resourceId, boolean isCommentScreen) {
        DetailResponse detail = itemDetails.get(resourceId);
        FeedItem item = getFeedItem(resourceId);
        if (detail == null) {
            if (item == null) {
                return;
            }
            detail = newDetail(item);
            itemDetails.put(resourceId, detail);
        }
        final DetailResponse loading = detail;
        loading.setLoadingConversations(true);
        for (FeedManagerListener listener : listeners) {
            listener.onLoadingConversations(loading);
        }
        PostDetailComment request = new PostDetailComment(loading.getFeedId(), resourceId, loading.getResourceType());
        ServerCommunicator.SendDetailedConversationRequest(request,
                conversationsReceiver(loading, resourceId, true), context);
    }

    /**
     * More comments of the post: with nextPage the page after those held, otherwise every comment
     * up to commentId.
     */
    public void loadCommentsPage(DetailResponse detail, boolean nextPage, String commentId) {
        if (detail == null || detail.isLoadingConversations()) {
            return;
        }
        String resourceId = detail.getResourceId();
        CommentsRequest request = new CommentsRequest();
        request.setResourceId(resourceId);
        request.setFeedId(detail.getFeedId());
        request.setAppInstanceId(detail.getResourceType());
        if (nextPage || TextUtils.isEmpty(commentId)) {
            request.setOffset(commentsHeld(detail));
            request.setLimit(COMMENTS_PAGE_SIZE);
        } else {
            request.setCommentIdToFetchUpto(commentId);
        }
        detail.setLoadingConversations(true);
        for (FeedManagerListener listener : listeners) {
            listener.onLoadingConversations(detail);
        }
        ServerCommunicator.sendLoadConversationsRequest(request, conversationsReceiver(detail, resourceId, false), context);
    }

    private static int commentsHeld(DetailResponse detail) {
        return detail.getConversations() == null || detail.getConversations().getComments() == null
                ? 0 : detail.getConversations().getComments().size();
    }

    private ServerResponseReceiver.Receiver<DetailConversationResponse> conversationsReceiver(
            final DetailResponse requested, final String resourceId, final boolean firstPage) {
        return new ServerResponseReceiver.ReceiverAdapter<DetailConversationResponse>() {
            @Override
            public void onReceiveResultSuccess(DetailConversationResponse response, ConvoObject requestObject) {
                // the detail held now: a post loaded meanwhile replaces the one the comments were asked for
                DetailResponse detail = itemDetails.containsKey(resourceId) ? itemDetails.get(resourceId) : requested;
                mergeConversations(detail, response, firstPage);
                detail.setLoadingConversations(false);
                detail.setLoadingOnPollResponse(false);
                for (FeedManagerListener listener : listeners) {
                    listener.onFeedItemConversationDetailLoaded(FeedManager.this, detail, resourceId, false);
                }
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                DetailResponse detail = itemDetails.containsKey(resourceId) ? itemDetails.get(resourceId) : requested;
                detail.setLoadingConversations(false);
                detail.setLoadingOnPollResponse(false);
                for (FeedManagerListener listener : listeners) {
                    listener.onFeedItemConversationDetailLoaded(FeedManager.this, detail, resourceId, true);
                }
            }
        };
    }

    /**
     * Comments are matched by citem uid: a known one is replaced, a new one added. The first page
     * also drops held comments the server no longer has, except those still being published.
     */
    private void mergeConversations(DetailResponse detail, DetailConversationResponse response, boolean firstPage) {
        List<Conversation> received = response.getComments() == null ? new ArrayList<Conversation>() : response.getComments();
        DetailConversationResponse held = detail.getConversations();
        if (held == null || held.getComments() == null) {
            detail.setConversations(response);
            return;
        }
        Map<String, Conversation> byUid = new HashMap<>();
        for (Conversation conversation : received) {
            byUid.put(conversation.getCitemUid(), conversation);
        }
        List<Conversation> merged = new ArrayList<>();
        for (Conversation conversation : held.getComments()) {
            Conversation fresh = byUid.remove(conversation.getCitemUid());
            if (fresh != null) {
                merged.add(fresh);
            } else if (!firstPage || conversation.isPublishing()) {
                merged.add(conversation);
            }
        }
        for (Conversation conversation : received) {
            if (byUid.containsKey(conversation.getCitemUid()) && !detail.isConversationDeleted(conversation.getCitemUid())) {
                merged.add(conversation);
            }
        }
        held.setComments(merged);
        detail.setConversations(held);
    }

    public Conversation getConversationWithId(String resourceId, String conversationId) {
        DetailResponse detail = itemDetails.get(resourceId);
        return detail == null || conversationId == null ? null : detail.getConversation(conversationId);
    }

    public Conversation getConversation(String resourceId, String conversationId) {
        return getConversationWithId(resourceId, conversationId);
    }

    public List<File> getConversationFiles(String resourceId, String conversationId) {
        Conversation conversation = getConversationWithId(resourceId, conversationId);
        return conversation == null ? null : conversation.getFiles();
    }

    /**
     * Position of the comment among the held comments, or -1.
     */
    public int positionOfConversation(String resourceId, String conversationId) {
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null || detail.getConversations() == null || detail.getConversations().getComments() == null) {
            return -1;
        }
        List<Conversation> comments = detail.getConversations().getComments();
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCitemUid().equals(conversationId) || conversationId.equals(comments.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The comment that opens a thread and the replies to it, apart from the other comments.
     */
    public ConversationThreadData getConversationThread(String resourceId, String threadOpeningConversationId) {
        List<Conversation> thread = new ArrayList<>();
        List<Conversation> others = new ArrayList<>();
        int firstThreadPosition = -1;
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail != null && detail.getConversations() != null && detail.getConversations().getComments() != null) {
            List<Conversation> comments = detail.getConversations().getComments();
            for (int i = 0; i < comments.size(); i++) {
                Conversation conversation = comments.get(i);
                if (threadOpeningConversationId.equals(conversation.getCitemUid())
                        || threadOpeningConversationId.equals(repliedTo(conversation))) {
                    if (firstThreadPosition == -1) {
                        firstThreadPosition = i;
                    }
                    thread.add(conversation);
                } else {
                    others.add(conversation);
                }
            }
        }
        return new ConversationThreadData(thread, others, firstThreadPosition);
    }

    private static String repliedTo(Conversation conversation) {
        ResourceLink link = conversation.getResourceLink();
        return link == null || link.getCollaborationInfo() == null ? null : link.getCollaborationInfo().getRepliedToCommentId();
    }

    public boolean isPublishingEditedComment(String citemUid) {
        return publishingEditedComments.contains(citemUid);
    }

    /**
     * Builds the comment to send from the typed text: mentions become links, addresses and emoji
     * shortcuts are turned into markup. A non-empty message (an e-mail reply) is sent as given.
     */
    public static PostComment getPostComment(Editable text, PostCommentData data, String conversationId,
                                             String conversationUid, List<File> files, Conversation editConversation,
                                             boolean snippetRemoved, File annotationFile, ConvoFile annotationOnFile,
                                             SnippetData snippetData, Context context, String message) {
        String commentText = message;
        if (TextUtils.isEmpty(commentText)) {
            CustomTextUtils.AtmentionReplacedStringAndMap replaced = CustomTextUtils.getAtMentionReplacedString(text,
                    data.getResourceID(), conversationId, data.getResourceType(), data.getReplyTo());
            commentText = CustomTextUtils.formatTextForPost("Comment", replaced.message, true);
            commentText = CustomTextUtils.getAtMentionLinkedString(commentText, replaced.atMentionsLinksMap);
        }
        PostComment comment = new PostComment();
        comment.setFeedId(data.getFeedID());
        comment.setResourceId(data.getResourceID());
        comment.setResourceType(data.getResourceType());
        comment.setCommentText(commentText);
        comment.setFiles(files == null ? new ArrayList<File>() : new ArrayList<>(files));
        comment.setAnnotationFile(annotationFile);
        if (annotationFile != null) {
            comment.getFiles().add(annotationFile);
        }
        comment.setOrigin(data.getOrigin());
        comment.setAction(data.getAction());
        comment.setState(data.getState());
        comment.setCustom_data(data.getCustom_data());
        if (!TextUtils.isEmpty(data.getResourceType()) && TextUtils.isDigitsOnly(data.getResourceType())) {
            comment.setAppInstanceId(Integer.valueOf(data.getResourceType()));
        }

        CollaborationInfo collaborationInfo = new CollaborationInfo();
        collaborationInfo.setRepliedToCommentId(conversationId);
        collaborationInfo.setRepliedToUserId(data.getReplyTo());
        if (!snippetRemoved && snippetData != null) {
            collaborationInfo.setSnippetData(snippetData);
        }
        if (annotationOnFile != null) {
            CollaborationInfo.OnCommentAttachment attachment = new CollaborationInfo.OnCommentAttachment();
            attachment.setFile(annotationOnFile);
            attachment.setAttachmentCommentId(annotationOnFile.getConversationUid());
            collaborationInfo.setOnCommentAttachment(attachment);
        }
        comment.setCollaborationInfo(collaborationInfo);
        ResourceLink resourceLink = new ResourceLink();
        resourceLink.setCollaborationInfo(collaborationInfo);
        comment.setResourceLink(resourceLink);

        if (editConversation != null) {
            comment.setMethod(PostComment.MEHTOD_UPDATE);
            comment.setConversationUid(editConversation.getCitemUid());
            comment.setCitemUid(editConversation.getCitemUid());
            comment.setEditConversation(editConversation);
        } else {
            comment.setMethod(PostComment.MEHTOD_ADD);
            comment.setConversationUid(conversationUid);
            comment.setCitemUid(conversationUid);
        }
        return comment;
    }

    public void publishComment(Editable text, PostCommentData data, String conversationId, String conversationUid,
                               ArrayList<File> files, Conversation editConversation, boolean snippetRemoved,
                               File annotationFile, ConvoFile annotationOnFile, SnippetData snippetData) {
        publishComment(text, data, conversationId, conversationUid, files, editConversation, snippetRemoved,
                annotationFile, annotationOnFile, snippetData, null, "");
    }

    /**
     * Shows the comment at once as publishing, sends it, and replaces it with the server's copy.
     * An e-mail reply tells emailListener how it went.
     */
    public void publishComment(Editable text, PostCommentData data, String conversationId, String conversationUid,
                               ArrayList<File> files, final Conversation editConversation, boolean snippetRemoved,
                               File annotationFile, ConvoFile annotationOnFile, SnippetData snippetData,
                               final OnEmailReplyResponseListener emailListener, String message) {
        final PostComment comment = getPostComment(text, data, conversationId, conversationUid, files, editConversation,
                snippetRemoved, annotationFile, annotationOnFile, snippetData, context, message);
        final String resourceId = data.getResourceID();
        final DetailResponse detail = itemDetails.get(resourceId);
        final boolean commentsEnabledBefore = detail == null || detail.getItem() == null || detail.getItem().canComment(true);

        Conversation shown = null;
        if (editConversation != null) {
            publishingEditedComments.add(editConversation.getCitemUid());
        } else if (detail != null && userManager.getThisUser() != null) {
            shown = new Conversation(comment, userManager.getThisUser(), System.currentTimeMillis());
            shown.setPublishing(true);
            if (detail.getConversations() == null) {
                detail.setConversations(new DetailConversationResponse(detail.getFeedId(), new ArrayList<Conversation>()));
            }
            detail.getConversations().getComments().add(shown);
            detail.setConversationsCount(detail.getCommentCount() + 1);
        }
        if (detail != null) {
            detail.publishingComment(false);
        }
        comment.setIsPublising(true);
        comment.setNewConversation(shown);
        final Conversation added = shown;

        ServerCommunicator.SendConversationRequest(comment, new ServerResponseReceiver.ReceiverAdapter<PostCommentResponse>() {
            @Override
            public void onReceiveResultSuccess(PostCommentResponse response, ConvoObject requestObject) {
                comment.setIsPublising(false);
                if (editConversation != null) {
                    publishingEditedComments.remove(editConversation.getCitemUid());
                    editConversation.update(comment, System.currentTimeMillis());
                    editConversation.setBlurred(false);
                    if (detail != null) {
                        detail.cancelEditComment(editConversation.getCitemUid());
                    }
                }
                if (added != null) {
                    added.setPublishing(false);
                }
                published(detail, commentsEnabledBefore, added);
                if (emailListener != null) {
                    emailListener.onEmailSendSuccess();
                }
                feedItemsChanged();
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                Log.w(LOG_TAG, "Comment on " + resourceId + " failed: " + errorCode);
                comment.setIsPublising(false);
                if (editConversation != null) {
                    publishingEditedComments.remove(editConversation.getCitemUid());
                    editConversation.setBlurred(false);
                }
                if (added != null && detail != null) {
                    detail.getConversations().getComments().remove(added);
                    detail.setConversationsCount(detail.getCommentCount() - 1);
                }
                published(detail, commentsEnabledBefore, null);
                if (emailListener != null) {
                    emailListener.onEmailSendFailed();
                }
            }
        }, context, true, serverManager);
    }

    private void published(final DetailResponse detail, boolean commentsEnabledBefore, Conversation added) {
        if (detail == null) {
            return;
        }
        detail.publishingComment(true);
        boolean commentsEnabledNow = detail.getItem() == null || detail.getItem().canComment(true);
        Runnable reload = () -> loadDetailConversations(detail.getResourceId());
        for (FeedManagerListener listener : listeners) {
            listener.onCommentPublishingStatusChanged(detail, commentsEnabledBefore, commentsEnabledNow, null, added, reload);
        }
    }

    public void sendConversationDeleteRequest(final String conversationId, final String resourceId, String appInstanceId,
                                              final String conversationUid) {
        NoteConversationDelete request = new NoteConversationDelete();
        request.setResourceId(resourceId);
        request.setAppInstanceId(appInstanceId);
        request.setConversationUid(conversationUid);
        request.setAction("delete");
        ServerCommunicator.SendCommentDeleteRequest(request, new ServerResponseReceiver.ReceiverAdapter<CommentDeleteResponse>() {
            @Override
            public void onReceiveResultSuccess(CommentDeleteResponse response, ConvoObject requestObject) {
                DetailResponse detail = itemDetails.get(resourceId);
                if (detail != null) {
                    detail.addDeletedConversation(conversationUid);
                    if (detail.getConversation(conversationUid) != null) {
                        detail.removeConversation(conversationUid);
                    }
                }
                for (FeedManagerListener listener : listeners) {
                    listener.onCommentDeleted(false, resourceId, conversationUid);
                }
                feedItemsChanged();
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                Conversation conversation = getConversationWithId(resourceId, conversationUid);
                if (conversation != null) {
                    conversation.setBlurred(false);
                }
                DetailResponse detail = itemDetails.get(resourceId);
                for (FeedManagerListener listener : listeners) {
                    listener.onFeedItemConversationDetailLoaded(FeedManager.this, detail, resourceId, true);
                }
            }
        }, context);
    }

    /**
     * Whether the file on a comment still exists: true or false once known, null while the server
     * is asked (the answer comes through onConversationStatusLoaded). refresh asks again.
     */
    public Boolean getCommentAttachmentStatus(final String resourceId, final String commentId, String fileId, boolean refresh) {
        PostCommentStatusResponseData status = commentStatuses.get(commentId);
        if (status != null && !refresh) {
            return status.commentExists() && status.fileExists(fileId);
        }
        DetailResponse detail = itemDetails.get(resourceId);
        PostCommentStatus request = new PostCommentStatus();
        request.setResourceId(resourceId);
        request.setConversationUid(commentId);
        request.setAppInstanceId(detail != null ? detail.getResourceType() : null);
        ServerCommunicator.sendConversationStatusRequest(request, new ServerResponseReceiver.ReceiverAdapter<PostCommentStatusResponse>() {
            @Override
            public void onReceiveResultSuccess(PostCommentStatusResponse response, ConvoObject requestObject) {
                if (response.getData() == null) {
                    return;
                }
                commentStatuses.put(commentId, response.getData());
                for (FeedManagerListener listener : listeners) {
                    listener.onConversationStatusLoaded(resourceId, response.getData());
                }
            }
        }, context);
        return status == null ? null : status.commentExists() && status.fileExists(fileId);
    }

    // ---- likes ----

    /**
     * The users who liked the file: likes whose path ends with the file id.
     */
    public List<User> getUserListForFileId(LikeInfoDetail likeInfo, String fileId) {
        List<User> users = new ArrayList<>();
        if (likeInfo == null || likeInfo.getUsers() == null) {
            return users;
        }
        for (LikeInfoUser likeUser : likeInfo.getUsers()) {
            String pathIds = likeUser.getPathIds();
            if (pathIds != null && fileId != null && (pathIds.equals(fileId) || pathIds.endsWith("," + fileId))) {
                User user = userManager.getUserFromId(likeUser.getLikedBy());
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    public void getLikesForFeedItem(FeedItem feedItem) {
        if (feedItem != null) {
            getLikesForLink(feedItem.getResourceId());
        }
    }

    /**
     * Who liked the post, its files and its comments; listeners get it through onLikesReceived.
     */
    public void getLikesForLink(final String resourceId) {
        final DetailResponse detail = detailOrFromFeed(resourceId);
        if (detail == null) {
            return;
        }
        PostFeedCommentLikes request = new PostFeedCommentLikes();
        request.setResourceId(resourceId);
        request.setAppInstanceId(detail.getResourceType());
        ServerCommunicator.sendGetLikesRequest(request, new ServerResponseReceiver.ReceiverAdapter<LikesResponse>() {
            @Override
            public void onReceiveResultSuccess(LikesResponse response, ConvoObject requestObject) {
                detail.setLikeInfo(toLikeInfoDetail(response.getLikeInfo(), detail));
                detail.setLikesLoaded(true);
                if (response.getComments() != null) {
                    for (Map.Entry<String, LikeInfo> entry : response.getComments().entrySet()) {
                        Conversation conversation = detail.getConversation(entry.getKey());
                        if (conversation != null) {
                            conversation.setLikeInfo(entry.getValue());
                        }
                    }
                }
                for (FeedManagerListener listener : listeners) {
                    listener.onLikesReceived(detail);
                }
            }
        }, context, false);
    }

    /**
     * The post's likes as the detail holds them: one entry per user, on the post's path, and the
     * post as that path's resource (the likes panel lists only users whose path has one).
     */
    private static LikeInfoDetail toLikeInfoDetail(LikeInfo likeInfo, DetailResponse post) {
        String resourceId = post.getResourceId();
        LikeInfoDetail detail = new LikeInfoDetail();
        List<LikeInfoUser> users = new ArrayList<>();
        for (String userId : likedBy(likeInfo)) {
            LikeInfoUser user = new LikeInfoUser();
            user.setLikedBy(userId);
            user.setPathIds(resourceId);
            users.add(user);
        }
        detail.setUsers(users);
        LikeInfoResource resource = new LikeInfoResource();
        resource.setAppInstanceId(post.getResourceType());
        resource.setPathIds(resourceId);
        resource.setPathNames(post.getItem() == null || post.getItem().getTitle() == null ? "" : post.getItem().getTitle());
        resource.setPathTypes(post.getResourceType());
        detail.getResources().add(resource);
        return detail;
    }

    private static ArrayList<String> likedBy(LikeInfo likeInfo) {
        ArrayList<String> likedBy = new ArrayList<>();
        if (likeInfo != null && !TextUtils.isEmpty(likeInfo.LikedBy)) {
            for (String userId : likeInfo.LikedBy.split(",")) {
                if (!userId.trim().isEmpty()) {
                    likedBy.add(userId.trim());
                }
            }
        }
        return likedBy;
    }

    /**
     * The ids of the users who liked a comment; listeners get them through onLikeUsersLoaded.
     */
    public void getLikesUsersForConversation(final String conversationId) {
        DetailResponse detail = null;
        for (DetailResponse held : itemDetails.values()) {
            if (held.getConversation(conversationId) != null) {
                detail = held;
                break;
            }
        }
        if (detail == null) {
            return;
        }
        PostFeedCommentLikes request = new PostFeedCommentLikes();
        request.setResourceId(detail.getResourceId());
        request.setAppInstanceId(detail.getResourceType());
        ServerCommunicator.sendGetLikesRequest(request, new ServerResponseReceiver.ReceiverAdapter<LikesResponse>() {
            @Override
            public void onReceiveResultSuccess(LikesResponse response, ConvoObject requestObject) {
                ArrayList<String> likedBy = likedBy(response.getComments() == null ? null : response.getComments().get(conversationId));
                for (FeedManagerListener listener : listeners) {
                    listener.onLikeUsersLoaded(conversationId, likedBy);
                }
            }
        }, context, false);
    }

    public void getNotViewedForFeedItem(FeedItem feedItem) {
        if (feedItem != null) {
            getNotViewedForLink(feedItem.getResourceId());
        }
    }

    /**
     * Who has not acknowledged the post yet; listeners get it through onLikesReceived.
     */
    public void getNotViewedForLink(final String resourceId) {
        final DetailResponse detail = detailOrFromFeed(resourceId);
        if (detail == null) {
            return;
        }
        PostFeedLike request = newPostFeedLike(detail, "getUsersNotAcknowledgedPostYet");
        ServerCommunicator.SendNotViewedRequest(request, true, new ServerResponseReceiver.ReceiverAdapter<LikeInfoDetail>() {
            @Override
            public void onReceiveResultSuccess(LikeInfoDetail response, ConvoObject requestObject) {
                detail.setNotViewedInfo(response);
                for (FeedManagerListener listener : listeners) {
                    listener.onLikesReceived(detail);
                }
            }
        }, context, false);
    }

    private DetailResponse detailOrFromFeed(String resourceId) {
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null && getFeedItem(resourceId) != null) {
            loadDetailItem(getFeedItem(resourceId));
            detail = itemDetails.get(resourceId);
        }
        return detail;
    }

    private PostFeedLike newPostFeedLike(DetailResponse detail, String action) {
        PostFeedLike like = new PostFeedLike();
        like.setFeedId(TextUtils.isEmpty(detail.getFeedId()) ? "0" : detail.getFeedId());
        like.setResourceId(detail.getResourceId());
        if (TextUtils.isDigitsOnly(detail.getResourceType())) {
            like.setAppInstanceId(Integer.parseInt(detail.getResourceType()));
        }
        like.setAction(action);
        like.setPathId(detail.getResourceId());
        like.setPathTypes(detail.getResourceType());
        if (appSessionManager.getLoginData() != null) {
            like.setAccountId(appSessionManager.getLoginData().getAccountId());
        }
        return like;
    }

    public void toggleLikePost(FeedItem feedItem) {
        if (feedItem == null) {
            return;
        }
        if (itemDetails.get(feedItem.getResourceId()) == null) {
            loadDetailItem(feedItem);
        }
        toggleLikePost(feedItem.getResourceId());
    }

    /**
     * Flips this user's like on the post at once (onLikeUpdated), sends it, and undoes the flip if
     * the server refuses.
     */
    public void toggleLikePost(final String resourceId) {
        final DetailResponse detail = detailOrFromFeed(resourceId);
        if (detail == null || detail.isToggleLikeInProcess()) {
            return;
        }
        final String userId = userManager.getThisUserId();
        final boolean like = !detail.getLikeByMe(userId);
        detail.setIsToggleLikeInProcess(true);
        detail.toggleLikeByMe(userId);
        notifyLikeUpdated(detail);
        ServerCommunicator.SendLikeRequest(newPostFeedLike(detail, like ? "like" : "unlike"), like,
                likeReceiver(detail, () -> detail.toggleLikeByMe(userId)), context, false);
    }

    /**
     * Like or unlike of a file of the post; path type IMAGE or files.
     */
    public void toggleLikeForImage(String resourceId, final String fileName, final String fileId, String action, String pathType) {
        final DetailResponse detail = detailOrFromFeed(resourceId);
        if (detail == null) {
            return;
        }
        final String userId = userManager.getThisUserId();
        detail.toggleLikeByMe(userId, fileId, fileName);
        notifyLikeUpdated(detail);
        PostFeedLike like = newPostFeedLike(detail, action);
        like.setPathId(resourceId + "," + fileId);
        like.setPathNames(fileName);
        like.setPathTypes(pathType);
        ServerCommunicator.SendLikeRequest(like, "like".equals(action),
                likeReceiver(detail, () -> detail.toggleLikeByMe(userId, fileId, fileName)), context, false);
    }

    private ServerResponseReceiver.Receiver<Object> likeReceiver(final DetailResponse detail, final Runnable undo) {
        return new ServerResponseReceiver.ReceiverAdapter<Object>() {
            @Override
            public void onReceiveResultSuccess(Object response, ConvoObject requestObject) {
                detail.setIsToggleLikeInProcess(false);
                if (response instanceof LikeInfoDetail) {
                    detail.setLikeInfo((LikeInfoDetail) response);
                }
                for (FeedManagerListener listener : listeners) {
                    listener.onLikeSuccess(detail);
                }
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                detail.setIsToggleLikeInProcess(false);
                undo.run();
                notifyLikeUpdated(detail);
            }
        };
    }

    private void notifyLikeUpdated(DetailResponse detail) {
        for (FeedManagerListener listener : listeners) {
            listener.onLikeUpdated(detail);
        }
    }

    /**
     * Flips this user's like on a comment of the post.
     */
    public void toggleLikeConversation(String resourceId, String conversationId) {
        Conversation conversation = getConversationWithId(resourceId, conversationId);
        if (conversation == null) {
            return;
        }
        boolean like = conversation.toggleLike();
        toggleLikeForConversation(resourceId, null, conversation.getCitemUid(), like, () -> {
            conversation.toggleLike();
            DetailResponse held = itemDetails.get(resourceId);
            if (held != null) {
                notifyLikeUpdated(held);
            }
        });
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail != null) {
            notifyLikeUpdated(detail);
        }
    }

    public void toggleLikeForConversation(String resourceId, String fileId, String conversationId, boolean like) {
        toggleLikeForConversation(resourceId, fileId, conversationId, like, null);
    }

    private void toggleLikeForConversation(String resourceId, String fileId, String conversationId, boolean like,
                                           final Runnable undo) {
        PostFeedCommentLike request = new PostFeedCommentLike();
        request.setConversationId(conversationId);
        request.setAction(like ? "like" : "unlike");
        if (appSessionManager.getLoginData() != null) {
            request.setAccountId(appSessionManager.getLoginData().getAccountId());
        }
        ServerCommunicator.SendLikeRequest(request, like, new ServerResponseReceiver.ReceiverAdapter<Object>() {
            @Override
            public void onReceiveResultSuccess(Object response, ConvoObject requestObject) {
                feedItemsChanged();
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                if (undo != null) {
                    undo.run();
                }
            }
        }, context, false);
    }

    // ---- post options ----

    public void starNote(String resourceId) {
        final DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null) {
            return;
        }
        final boolean star = !detail.isStarred();
        detail.setStarred(star);
        sendItemsRequest(detail, star ? PostItemsRequest.METHOD_STAR : PostItemsRequest.METHOD_UNSTAR,
                () -> {
                    FeedItem item = getFeedItem(detail.getResourceId());
                    if (item != null) {
                        item.setStarred(star ? 1 : 0);
                    }
                    for (FeedManagerListener listener : listeners) {
                        listener.onStarUpdateSuccess(detail);
                    }
                },
                () -> {
                    detail.setStarred(!star);
                    for (FeedManagerListener listener : listeners) {
                        listener.onStarUpdateFailure(detail);
                    }
                });
    }

    public void muteNote(String resourceId) {
        final DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null) {
            return;
        }
        final boolean mute = !detail.isMuted();
        detail.setMuted(mute);
        sendItemsRequest(detail, mute ? PostItemsRequest.METHOD_MUTE : PostItemsRequest.METHOD_UNMUTE,
                () -> {
                    for (FeedManagerListener listener : listeners) {
                        listener.onMuteUpdateSuccess(detail);
                    }
                },
                () -> {
                    detail.setMuted(!mute);
                    for (FeedManagerListener listener : listeners) {
                        listener.onMuteUpdateFailure(detail);
                    }
                });
    }

    private void sendItemsRequest(DetailResponse detail, String method, final Runnable onSuccess, final Runnable onFailure) {
        PostItemsRequest request = new PostItemsRequest();
        request.setMethod(method);
        request.setResourceId(detail.getResourceId());
        request.setAppInstanceId(detail.getResourceType());
        sendItemsRequest(request, onSuccess, onFailure);
    }

    private void sendItemsRequest(PostItemsRequest request, final Runnable onSuccess, final Runnable onFailure) {
        ServerCommunicator.SendItemsRequest(request, new ServerResponseReceiver.ReceiverAdapter<ConvoObject>() {
            @Override
            public void onReceiveResultSuccess(ConvoObject response, ConvoObject requestObject) {
                onSuccess.run();
                feedItemsChanged();
            }

            @Override
            public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                onFailure.run();
            }
        }, context);
    }

    public void copyNoteLink(String resourceId) {
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null) {
            return;
        }
        String title = detail.getItem() != null ? detail.getItem().getTitle() : "";
        ClipboardUtils.toClipboard(context, "postLink",
                UrlUtils.getWelrelorLinkForPost(resourceId, detail.getResourceType(), title));
    }

    public void deleteNote(final String resourceId) {
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail == null) {
            return;
        }
        ServerCommunicator.SendNoteDeleteRequest(detail.getFeedId(), resourceId, detail.getResourceType(),
                new ServerResponseReceiver.ReceiverAdapter<NoteDeleteResponse>() {
                    @Override
                    public void onReceiveResultSuccess(NoteDeleteResponse response, ConvoObject requestObject) {
                        deletedPosts.add(resourceId);
                        feedItems.remove(resourceId);
                        for (FeedManagerListener listener : listeners) {
                            listener.onPostDeleted(resourceId);
                        }
                        feedItemsChanged();
                    }

                    @Override
                    public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                        for (FeedManagerListener listener : listeners) {
                            listener.onPostDeleteFailed(resourceId);
                        }
                    }
                }, context);
    }

    public void shareNote(String resourceId) {
        DetailResponse detail = itemDetails.get(resourceId);
        if (detail != null && ConvoMain.context != null) {
            ConvoMain.context.showSharePostFragment(detail);
        }
    }

    /**
     * The sharing preferences of a post: three rows for who may reply (or vote) and one that turns
     * sharing on or off. With a callback the choice is only handed to it (a post being written);
     * without one it is saved on the post at once.
     */
    public void sharingPreferencesUpdate(final String resourceId, int permissions, boolean isPoll, int enableSharing,
                                         final ConvoOptionsDialog.OnClickListener callback) {
        final DetailResponse detail = itemDetails.get(resourceId);
        if (callback == null && (detail == null || detail.getItem() == null)) {
            return;
        }
        final int currentPermissions = permissions != -1 ? permissions : detail.getItem().getPermissions();
        final int currentSharing = enableSharing != -1 ? enableSharing : detail.getItem().getEnable_sharing();
        final String[] rows = ConvoMain.context.getResources().getStringArray(isPoll
                ? R.array.sharing_preferences_poll : R.array.sharing_preferences_post);
        int checked = isPoll ? (currentPermissions == 3 ? 0 : 1) : (currentPermissions == 7 ? 0 : currentPermissions == 3 ? 1 : 2);
        final boolean poll = isPoll;
        ConvoOptionsDialog dialog = new ConvoOptionsDialog(ConvoMain.context);
        dialog.setItemsWithMultipleHighlighting(rows, position -> {
            if (callback != null) {
                callback.onClick(position);
                return;
            }
            int newPermissions = currentPermissions;
            int newSharing = currentSharing;
            if (position == 3) {
                newSharing = currentSharing == 1 ? 0 : 1;
            } else if (position == 0) {
                newPermissions = poll ? 3 : 7;
            } else if (position == 1) {
                newPermissions = poll ? 1 : 3;
            } else {
                newPermissions = 1;
            }
            updatePermissions(detail, newPermissions, newSharing, currentPermissions);
        }, -1, checked, currentSharing == 1 ? 3 : -1);
        dialog.show();
    }

    private void updatePermissions(final DetailResponse detail, int permissions, int enableSharing, int oldPermissions) {
        PermissionUpdateRequest request = new PermissionUpdateRequest();
        request.setResourceId(detail.getResourceId());
        request.setFeedId(detail.getFeedId());
        if (TextUtils.isDigitsOnly(detail.getResourceType())) {
            request.setAppInstanceId(Integer.parseInt(detail.getResourceType()));
        }
        request.setPermissions(permissions);
        request.setPermissionsOld(oldPermissions);
        request.setEnable_sharing(enableSharing);
        ServerCommunicator.updatePermissions(request, new ServerResponseReceiver.ReceiverAdapter<ConvoObject>() {
            @Override
            public void onReceiveResultSuccess(ConvoObject response, ConvoObject requestObject) {
                detail.getItem().setPermissions(permissions);
                detail.getItem().setEnable_sharing(enableSharing);
                for (FeedManagerListener listener : listeners) {
                    listener.onSharingInfoUpdated(detail);
                }
                feedItemsChanged();
            }
        }, context);
    }

    /**
     * Adds audience to a post (a draft is published by it); listeners get onSharingInfoUpdated and
     * the post is read again.
     */
    public void updatePostSharingInfo(final DetailResponse detail, List<SharingInfo> sharingInfos) {
        UpdateSharingInfoRequest request = new UpdateSharingInfoRequest();
        request.setMethod(PostItemsRequest.METHOD_UPDATE_SHARING_INFO);
        request.setResourceId(detail.getResourceId());
        request.setAppInstanceId(detail.getResourceType());
        request.setSharingInfo(new ArrayList<>(sharingInfos));
        sendItemsRequest(request, () -> {
            loadDetail(detail.getResourceId(), false);
            for (FeedManagerListener listener : listeners) {
                listener.onSharingInfoUpdated(detail);
            }
        }, () -> Log.w(LOG_TAG, "Sharing of " + detail.getResourceId() + " not updated"));
    }

    /**
     * Saves the post's notification settings; the held detail follows and listeners get
     * onNotificationUpdateSuccess before the screen's own listener.
     */
    public void manageNotificationsNote(final String resourceId, final UpdatePostNotiRequest request,
                                        final OnUpdatePostNotiSettingsListener listener) {
        new ReadPostNotificationSettingsManager(context, null, new OnUpdatePostNotiSettingsListener() {
            @Override
            public void onUpdateSuccess(String message) {
                DetailResponse detail = itemDetails.get(resourceId);
                if (detail != null) {
                    detail.setNotificationEnabled(!request.getData().isIs_mute());
                    for (FeedManagerListener feedListener : listeners) {
                        feedListener.onNotificationUpdateSuccess(detail);
                    }
                }
                listener.onUpdateSuccess(message);
            }

            @Override
            public void onUpdateFailed() {
                listener.onUpdateFailed();
            }
        }).updatePostNotificationSettings(request);
    }

    // ---- chat search ----

    /**
     * The messages of a chat that match the search words.
     */
    public void fetchChat(String chatId, String searchText, final Callback<ChatMatches> callback) {
        ServerCommunicator.sendFetchChatResults(new FetchChatRequest(chatId, searchText),
                new ServerResponseReceiver.ReceiverAdapter<ChatMatches>() {
                    @Override
                    public void onReceiveResultSuccess(ChatMatches matches, ConvoObject requestObject) {
                        callback.call(matches, RESPONSE_OK);
                    }

                    @Override
                    public void onReceiveResultFailure(String error, String errorDisplay, ConvoObject requestObject, int errorCode) {
                        callback.call(null, errorCode);
                    }
                }, context, serverManager);
    }

    /** Keeps a post's detail under its resource id, as a loaded detail is kept. */
    public void addFeedItemDetailResponseInMap(DetailResponse detailResponse) {
        if (detailResponse != null && detailResponse.getResourceId() != null) {
            itemDetails.put(detailResponse.getResourceId(), detailResponse);
        }
    }

    /** Hands a new unread feed count to the listeners. */
    public void updateCounter(int count) {
        for (FeedManagerListener listener : listeners) {
            listener.onUnreadFeedCountUpdate(count);
        }
    }
}
