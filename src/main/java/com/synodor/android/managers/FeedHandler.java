/*
 * Keeps an in-memory, de-duplicated list of feed items for one view and keeps it current by
 * combining paged fetches, timed polls and login pushes from the feed manager. Fetch and poll
 * responses go through feedItemsReceived, which sorts incoming items into a delta of new, updated
 * and deleted items keyed by resource id and appends the new ones; a task posted to the main
 * thread then applies updates and deletions and notifies the listener. A version counter, raised
 * only by reinitialize, lets responses from an earlier configuration be dropped. Polls need an
 * established session, which only a successful fetch sets, and a one-shot timer reposted after
 * each poll repeats them while the view is visible. init must be called to register the listeners,
 * and destroy unregisters them and stops the timer.
 */
package com.synodor.android.managers;

import android.os.Handler;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.FeedHandlerListener;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.model.PollResponse;
import com.synodor.android.model.post.PostSearchFilter;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.util.FeedDisplayUtils;
import com.synodor.android.util.Log;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedHandler {

    private static final String LOG_TAG = "FeedHandler";

    /**
     * Milliseconds, since it is passed to Handler.postDelayed: 20000 ms gives one poll about every
     * 20 seconds while the view is visible.
     */
    private static final long POLL_INTERVAL = 20000;
    /**
     * After a non-empty delta, reaching 200 stored items turns paging off through
     * resetCanLoadMoreItems.
     */
    private static final int MAX_FEED_ITEMS = 200;
    /**
     * Static, so every FeedHandler instance shares it: a reset in any instance clears it for all,
     * and a successful fetch in any instance sets it for all.
     */
    private static boolean sessionEstablished = false;
    private FeedManager feedManager;
    private UserManager userManager;
    private GroupManager groupManager;

    /**
     * Final because it doubles as the lock object; every block that touches this list or
     * feedItemMap synchronizes on it.
     */
    private final List<FeedItem> feedItems = new ArrayList<FeedItem>();
    /**
     * Index by resource id, kept in step with feedItems: new items enter both, deletions leave
     * both, and resetFeedData clears both under the same lock.
     */
    private Map<String, FeedItem> feedItemMap = new HashMap<String, FeedItem>();
    /**
     * Recomputed after each merge as the first item in list order that can be commented on and has
     * an image.
     */
    private FeedItem firstFeedItemWithImages;
    /**
     * Sent as the since-value of each poll; it stays 0 until a poll response parses, so the first
     * poll sends "0".
     */
    private long lastFeedPollTimestamp = 0;

    private PollTimer pollTimer;
    private boolean pollCallInProgress;
    private boolean fetchCallInProgress;
    private boolean refreshPoll;
    private Handler backgroundHandler;
    private Handler mainThread;
    private FeedHandlerListener listener;
    private boolean canLoadMoreItems = true;
    private boolean isPollTimerRunning = false;
    private FeedManagerListener feedManagerListener;
    private GroupManagerListener groupManagerListener;
    private PostSearchFilter filter;
    /**
     * Random lower-case UUID fixed for the life of the instance and sent with every fetch and
     * poll.
     */
    private final String clientId;
    private boolean includeChats;
    private boolean isSearch;
    private boolean applyHighlight;
    private boolean includeDrafts;
    private boolean isDestroyed;
    /**
     * Set by refreshFeed so the next successful fetch response clears the stored items just before
     * adding the new page.
     */
    boolean isFromRefreshFeed = false;

    /**
     * Static and public, so initialize and fetchToggledFeed in any instance overwrite the option
     * that every instance uses for fetching, polling and sorting.
     */
    public static String posDisplayOption;

    // Whether the feed view is currently hidden
    private boolean viewHidden = true;

    // Set when a poll was requested while the view was hidden
    private boolean pollPending = false;

    /**
     * Captured by fetch and poll callbacks when a request is sent; a response whose captured value
     * no longer matches is ignored, so a late reply from an old filter cannot add items to the new
     * list.
     */
    private int handlerVersion = 0;
    /**
     * Static and never cleared here, so the session follow-up calls in FetchCallbackHandler run
     * once per process, on the first successful fetch of any instance.
     */
    public static boolean isRelevenciesCallMade = false;

    private boolean updateRequired = false;

    /**
     * Does not register listeners or start fetching; init must be called before login pushes and
     * group changes reach this handler.
     */
    public FeedHandler(FeedHandlerListener listener, FeedManager feedManager, PostSearchFilter filter,
                       boolean includeChats, boolean isSearch, boolean applyHighlight, boolean includeDrafts,
                       String postDisplayoption, Handler backgroundHandler, Handler mainThread,
                       GroupManager groupManager, UserManager userManager) {
        this.groupManager = groupManager;
        this.userManager = userManager;
        initialize(listener, filter, includeChats, isSearch, applyHighlight, includeDrafts, postDisplayoption);
        this.backgroundHandler = backgroundHandler;
        this.mainThread = mainThread;
        this.clientId = UUID.randomUUID().toString().toLowerCase();
        this.feedManager = feedManager;
    }

    public void reinitialize(FeedHandlerListener listener, PostSearchFilter filter, boolean includeChats,
                             boolean isSearch, boolean applyHighlight, boolean includeDrafts, String postDisplayOption) {
        // Clearing data and flags before raising the version means every fetch, page and poll
        // still in flight is dropped when its response arrives.
        resetHandler();
        handlerVersion++;
        initialize(listener, filter, includeChats, isSearch, applyHighlight, includeDrafts, postDisplayOption);
    }

    private void initialize(FeedHandlerListener listener, PostSearchFilter filter, boolean includeChats,
                            boolean isSearch, boolean applyHighlight, boolean includeDrafts, String postDisplayOption) {
        this.filter = filter;
        this.includeChats = includeChats;

        this.isSearch = isSearch;
        this.applyHighlight = applyHighlight;
        this.includeDrafts = includeDrafts;
        this.posDisplayOption = postDisplayOption;
        this.listener = listener;
    }

    /**
     * Clears the stored items at once, then fetches page 0; resetHandler also clears
     * fetchCallInProgress, so the in-progress guard in fetchFeed cannot block this request, though
     * the login check still can.
     */
    public void refresh() {
        resetHandler();
        fetchFeed(0, isSearch, filter, applyHighlight, includeChats, includeDrafts, posDisplayOption,
                new FetchCallbackHandler(false, handlerVersion));
    }

    /**
     * Unlike refresh, the stored items stay visible until the response arrives, because
     * isFromRefreshFeed makes the response task clear them. Clearing sessionEstablished holds back
     * polls and paging until that fetch succeeds.
     */
    public void refreshFeed() {
        canLoadMoreItems = true;
        pollCallInProgress = false;
        sessionEstablished = false;
        isFromRefreshFeed = true;
        fetchCallInProgress=false;
        fetchFeed(0, isSearch, filter, applyHighlight, includeChats, includeDrafts, posDisplayOption,
                new FetchCallbackHandler(false, handlerVersion));
    }

    /**
     * The new option is stored before fetching, so the following polls and sort decisions use it
     * as well.
     */
    public void fetchToggledFeed(String posDisplayOption) {
        resetHandler();
        updateRequired = true;
        this.posDisplayOption = posDisplayOption;
        fetchFeed(0, isSearch, filter, applyHighlight, includeChats, includeDrafts, posDisplayOption,
                new FetchCallbackHandler(false, handlerVersion));
    }

    /**
     * Leaves handlerVersion and the poll timer untouched; only reinitialize raises the version.
     */
    private void resetHandler() {
        sessionEstablished = false;
        resetFeedData();
        canLoadMoreItems = true;
        fetchCallInProgress = false;
        pollCallInProgress = false;
    }


    public boolean isFetchCallInProgress() {
        return fetchCallInProgress;
    }

    /**
     * At most one fetch runs at a time; a skipped call never invokes its callback. The flag is
     * cleared again by FetchCallbackHandler or by the paging callback.
     */
    private void fetchFeed(int offset, boolean isSearch, PostSearchFilter filter, boolean applyHighlight,
                           boolean includeChats, boolean includeDrafts, String postDisplayOption,
                           Callback<FeedRequestResponse> callback) {

        // A second request while one is running is dropped, not queued, whether it comes from
        // refresh, paging or the login refetch.
        if (fetchCallInProgress) return;

        // Without a session manager or a login, the request is dropped before the in-progress flag
        // is set, so no fetch is recorded as running.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager() == null
                || !ConvoInstanceFactory.getInstance().getAppSessionManager().isLoggedIn()) {
            return;
        }

        fetchCallInProgress = true;

        feedManager.fetchFeed(offset, isSearch, filter, applyHighlight, includeChats, includeDrafts,
                postDisplayOption, clientId, callback);
    }

    /**
     * The null checks make repeated calls register each listener only once.
     */
    public void init() {
        if (groupManagerListener == null) {
            groupManagerListener = new GroupManagerListenerImpl();
            groupManager.registerListener(groupManagerListener);
        }

        if (feedManagerListener == null) {
            feedManagerListener = new FeedManagerListenerImpl();
            feedManager.registerListener(feedManagerListener);
        }

    }

    /**
     * Setting listener to null makes main-thread tasks that are already queued skip their
     * notification, and isDestroyed stops the group listener from acting.
     */
    public void destroy() {
        isDestroyed = true;

        if (groupManagerListener != null) {
            groupManager.unregisterListener(groupManagerListener);
        }

        resetFeedData();
        listener = null;

        destroyPollTimer();

        if (feedManagerListener != null) {
            feedManager.handlerDestroyed(this);
            feedManager.unregisterListener(feedManagerListener);
            feedManagerListener = null;
        }
    }

    /**
     * The canceled flag and removeCallbacks together keep the timer from running from the
     * main-thread queue and from acting if it is run anyway.
     */
    private void destroyPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();

            mainThread.removeCallbacks(pollTimer);
            pollTimer = null;
            isPollTimerRunning = false;
        }
    }

    public boolean canLoadMoreFeedItems() {
        return canLoadMoreItems;
    }

    public void pollFeed() {
        pollFeed(false);
    }

    /**
     * The callback records the server's new poll timestamp, then processes the items on the main
     * thread as a poll update from the top; every path ends in resetPollCallInProgress, which
     * reschedules the timer.
     */
    public void pollFeed(boolean force) {
        // force skips only the in-progress check. Polls still need an established session: a
        // forced one (a post's own) asked for while a refresh re-establishes it runs once the
        // refresh's fetch has. Text searches are never polled.
        if (!force && pollCallInProgress) return;

        if (!sessionEstablished) {
            // Only forced requests are remembered here; an unforced poll asked for before the
            // session exists is dropped, while the pending flag makes the next successful fetch
            // run pollFeed(true) if the view is visible.
            pollPending |= force;
            return;
        }

        if (filter != null && filter.isTextSearch()) {
            return;
        }

        pollCallInProgress = true;
        // The local copy shadows the field, so the lambda compares the version at request time
        // with this.handlerVersion at response time.
        final int handlerVersion = this.handlerVersion;

        Callback<PollResponse> callback = (response, responseCode) -> {
            // A failed or stale poll still reschedules the timer through resetPollCallInProgress,
            // so polling continues after errors.
            if (responseCode != 200 || handlerVersion != this.handlerVersion) {
                resetPollCallInProgress();
                return;
            }

            try {
                // The server's value becomes the since-value of the next poll; when it does not
                // parse, the previous timestamp is kept.
                lastFeedPollTimestamp = Long.parseLong(response.lastFeedPollTimestamp);
            } catch (NumberFormatException e) {
                resetPollCallInProgress();
                Log.e(LOG_TAG, "Error while parsing timestamp. " + e.getMessage(), e);
            }

            mainThread.post(() -> {

                try {
                    List<FeedItem> items = null;
                    // Unfiltered handlers take the plain item list, filtered ones the filtered
                    // list from the same response.
                    if (filter == null) {
                        items = response.getFeedItems();
                    } else {
                        items = response.getFilterFeedItems();
                    }
                    if (listener != null) {
                        listener.loadPinnedContent(response.getPinnedContents());
                    }
                    feedItemsReceived(items, true, true, response.getUsers(), response.getGroups(), response.getPinnedContents());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception while processing poll response. " + e.getMessage(), e);
                }

                finally {
                    // Runs after any exception too, so the in-progress flag is always cleared and
                    // the timer reposted.
                    resetPollCallInProgress();
                }
            });
        };

        // String concatenation turns the long into decimal text, e.g. 1700 becomes "1700".
        feedManager.pollForFeed("" + lastFeedPollTimestamp, filter, applyHighlight,
                includeChats, includeDrafts, isSearch, clientId, posDisplayOption, callback);
    }

    public void loadDetailItem(FeedItem feedItem) {
        this.feedManager.loadDetailItem(feedItem);
    }

    /**
     * The offset is the current item count, e.g. 40 stored items request the page starting at 40.
     * Items from this page are appended without sorting by the poll path and reported through
     * loadedMoreItems.
     */
    public void loadMoreItems() {
        if (!sessionEstablished) {
            return;
        }
        final int version = handlerVersion;
        fetchFeed(feedItems.size(), isSearch, filter, applyHighlight, includeChats, includeDrafts,
                posDisplayOption, new Callback<FeedRequestResponse>() {

                    @Override
                    public void call(FeedRequestResponse data, int responseCode) {
                        // A failed or stale page only frees the fetch guard; nothing is merged.
                        if (responseCode == 200 && version == handlerVersion) {
                            Runnable task = new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        feedItemsReceived(data.getFeedItems(), false, false, data.getUsers(), data.getGroups(), data.getPinnedContents());
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "Exception while processing loadLarge more items. "
                                                + e.getMessage(), e);
                                    }

                                    finally {
                                        // The guard is released only after the page has been
                                        // classified and appended, so a second page request cannot
                                        // compute its offset from a half-updated list.
                                        fetchCallInProgress = false;
                                    }
                                }

                            };
                            backgroundHandler.post(task);
                        } else {
                            fetchCallInProgress = false;
                        }

                    }
                });
    }

    /**
     * Runs on the main thread for polls and on the background handler for fetches; new items are
     * appended here under the lock, while updates and deletions are only recorded in the delta and
     * applied later by mergeChangesAndNotifyChange.
     */
    private void feedItemsReceived(List<FeedItem> items, final boolean updatesFromTop, final boolean isPollResponse,
                                   final Map<String, User> users, final Map<String, Group> groups,
                                   final List<PinnedContent> pinnedContents) {

        // An empty page from a fetch ends paging; an empty poll leaves paging as it was.
        if (items == null || items.isEmpty()) {
            if (!isPollResponse) {
                resetCanLoadMoreItems();
            }
            // Under the latestPost preference, paging stays enabled even after an empty page.
            if (FeedTogglePrefrence.getPostFilter(this.feedManager.getContext()).equalsIgnoreCase("latestPost")) {
                canLoadMoreItems = true;
            }

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {

                        // The listener still receives an empty delta together with
                        // updatePollEndDate, in the same top-or-bottom channel as a non-empty one.
                        FeedDeltaChange change = new FeedDeltaChange();
                        listener.updatePollEndDate();
                        if (updatesFromTop) {
                            listener.feedItemsUpdated(change, isPollResponse);
                        } else {
                            listener.loadedMoreItems(change);
                        }
                    }

                }
            };
            // postAtFrontOfQueue makes this notification run before other messages already waiting
            // on the main thread.
            mainThread.postAtFrontOfQueue(task);
            return;
        }

        FeedDeltaChange change = new FeedDeltaChange();
        synchronized (feedItems) {
            for (FeedItem item : items) {

                String resourceId = item.getResourceId();

                // Duplicates inside one batch are handled too: the first copy enters the map, and
                // a later copy is compared against it as an existing item.
                FeedItem existingItem = feedItemMap.get(resourceId);
                if (existingItem == null) {

                    // An item that is already deleted and was never stored is ignored instead of
                    // being added.
                    if (item.isDeleted()) {
                        continue;
                    }

                    //For a poll, an item whose silent update timestamp is after its timestamp is only added
                    //when it is not older than the last loaded item.
                    if (isPollResponse && item.getSilentUpdateTimestamp() > item.getTimestamp()) {
                        // Example: with the last stored item at timestamp 1000, a silently updated
                        // poll item at 900 is skipped and one at 1200 is added; with an empty list
                        // every such item is skipped.
                        if (feedItems.isEmpty() || (item.getTimestamp() < feedItems.get(feedItems.size() - 1).getTimestamp())) {
                            continue;
                        }
                    }

                    // New items are prepared before indexing: deleted conversations handled,
                    // conversations sorted and detail text scrubbed with the response's user and
                    // group maps.
                    item.handleDeletedConversations();
                    item.sortConversations();

                    FeedDisplayUtils.scrubDetailText(item, feedManager.getContext(), users, groups);
                    feedItemMap.put(resourceId, item);
                    change.addNewItem(item);

                } else {

                    // At most one branch applies: a change from not deleted to deleted is a
                    // deletion; otherwise changed timestamps or star count as an update; otherwise
                    // an item with an end date is compared through areBothDifferentPoll.
                    if (!existingItem.isDeleted() && item.isDeleted()) {
                        change.addDeletedItem(item);
                    } else if (areBothDifferent(existingItem, item)) {
                        change.addUpdatedItem(item);
                    } else if (item != null && item.getData().getEndDate() != null) {
                        if (areBothDifferentPoll(existingItem, item)) {
                            change.addUpdatedItem(item);
                        }
                    }

                    // Sets the files flag on the incoming item: same count but any incoming id
                    // missing from the stored files, e.g. stored {a,b} and incoming {a,c}, or a
                    // different count, marks the files as updated. The flag reaches the stored
                    // item only when this item is in the delta's updated list.
                    if (existingItem.getData().getFiles().size() == item.getData().getFiles().size()) {
                        item.isFilesUpdated = false;
                        for (FeedItemFile itemFile : item.getData().getFiles()) {
                            boolean found = false;
                            for (FeedItemFile existingItemFile : existingItem.getData().getFiles()) {
                                if (existingItemFile.getId().equals(itemFile.getId())) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                item.isFilesUpdated = true;
                            }
                        }
                    } else {
                        item.isFilesUpdated = true;
                    }
                }
            }
            // New items go to the end of the list; their final position depends on the sort done
            // for polls and in the merge task.
            if(change.hasNewItems()) {
                feedItems.addAll(change.getNewItems());
            }
        }
        // Pinned contents receive this response's user and group maps, and a non-empty list makes
        // hasAnyItem true even when no item changed.
        if (pinnedContents != null) {
            synchronized (pinnedContents) {
                for (PinnedContent pinnedContent : pinnedContents) {
                    pinnedContent.setUsers(users);
                    pinnedContent.setGroups(groups);
                }
            }
            change.setPinnedContents(pinnedContents);
        }

        if (change.hasAnyItem()) {

            //If the call was made for a poll then sort the list
            if (isPollResponse) {
                synchronized (feedItems) {
                    Collections.sort(feedItems);
                }
            }

            // Checked after new items were appended, e.g. 190 stored plus 15 new reaches 205 and
            // stops further paging.
            if (feedItems.size() >= MAX_FEED_ITEMS) {
                resetCanLoadMoreItems();
            }

            // The merge is posted to the main thread, so changes from a background fetch are
            // applied and announced there.
            mergeChangesAndNotifyChange(change, updatesFromTop, isPollResponse, users, groups);
        }


    }

    public boolean isRefreshPoll() {
        return refreshPoll;
    }

    public void setRefreshPoll(boolean refreshPoll) {
        this.refreshPoll = refreshPoll;
    }

    public PostSearchFilter getFilter() {
        return filter;
    }

    /**
     * Only a change from hidden to visible with a pending request polls; the pending flag is
     * cleared whether or not pollFeed actually started a request.
     */
    public void viewStateChanged(boolean isHidden) {
        if (viewHidden && !isHidden && pollPending) {
            pollFeed();
            pollPending = false;
        }
        viewHidden = isHidden;
    }

    /**
     * Replaces the stored items with the pushed login items, starts the poll timer if none is
     * queued, and then fetches page 0 without filter or search through a callback built with the
     * current version.
     */
    private void onLoginSuccess(List<FeedItem> items, Map<String, User> users, Map<String, Group> mentionedUserMap,
                                List<PinnedContent> pinnedContents) {
        resetFeedData();

        feedItemsReceived(items, true, false, users, mentionedUserMap, pinnedContents);

        if (!isPollTimerRunning) {
            pollTimer = new PollTimer();
            // postDelayed returns whether the runnable was queued, so the running flag mirrors
            // that result.
            isPollTimerRunning = mainThread.postDelayed(pollTimer, POLL_INTERVAL);
        }
        fetchFeed(0, false, null, applyHighlight, includeChats, includeDrafts, posDisplayOption,
                new FetchCallbackHandler(handlerVersion));
    }

    private void resetFeedData() {
        synchronized (feedItems) {
            feedItemMap.clear();
            feedItems.clear();
        }
    }

    private void resetCanLoadMoreItems() {
        canLoadMoreItems = false;
    }

    /**
     * Besides freeing the next poll, this restarts the 20-second countdown: any queued timer run
     * is removed and it is reposted only while the view is visible, so a hidden view leaves no
     * timer queued.
     */
    private void resetPollCallInProgress() {
        pollCallInProgress = false;

        if (pollTimer != null) {
            if (isPollTimerRunning) {
                mainThread.removeCallbacks(pollTimer);
                isPollTimerRunning = false;
            }

            if (!viewHidden) {
                isPollTimerRunning = mainThread.postDelayed(pollTimer, POLL_INTERVAL);
            }
        }
    }

    /**
     * Used where no user or group maps are at hand; scrubDetailText then receives null for both.
     */
    private void mergeChangesAndNotifyChange(final FeedDeltaChange deltaChange, final boolean updatesFromTop,
                                             final boolean isPollResponse) {
        mergeChangesAndNotifyChange(deltaChange, updatesFromTop, isPollResponse, null, null);
    }

    /**
     * Runs on the main thread under the list lock: stored items take the incoming change flags and
     * data in place, deleted items leave map and list, the list is sorted unless the option is
     * latestpost, and the first commentable item with an image is found. The listener is called
     * after the lock is released.
     */
    private void mergeChangesAndNotifyChange(final FeedDeltaChange deltaChange, final boolean updatesFromTop,
                                             final boolean isPollResponse, Map<String, User> users,
                                             Map<String, Group> groups) {
        Runnable task = new Runnable() {

            @Override
            public void run() {

                synchronized (feedItems) {
                if (deltaChange.hasUpdatedItems()) {
                    for (FeedItem updatedItem : deltaChange.getUpdatedItems()) {
                        // Updates are copied into the stored object instead of replacing it, so
                        // references to the stored item remain valid.
                        FeedItem originalItem = feedItemMap.get(updatedItem.getResourceId());
                        if (originalItem != null) {
                            originalItem.isHeaderUpdated = updatedItem.isHeaderUpdated;
                            originalItem.isBodyUpdated = updatedItem.isBodyUpdated;
                            originalItem.isFilesUpdated = updatedItem.isFilesUpdated;
                            originalItem.isLikeInfoUpdated = updatedItem.isLikeInfoUpdated;
                            originalItem.isCommentsUpdated = updatedItem.isCommentsUpdated;
                            originalItem.update(updatedItem, feedManager.getContext());

                            FeedDisplayUtils.scrubDetailText(originalItem, feedManager.getContext(), users, groups);
                        }
                    }
                }

                    if (deltaChange.hasDeletedItems()) {
                        for (FeedItem deletedItem : deltaChange.getDeletedItems()) {
                            FeedItem originalItem = feedItemMap.remove(deletedItem.getResourceId());
                            if (originalItem != null) {
                                feedItems.remove(originalItem);
                            }
                        }
                    }

                    // A null display option skips sorting, as does latestpost in any letter case.
                    if (posDisplayOption != null && !posDisplayOption.equalsIgnoreCase("latestpost")) {
                        Collections.sort(feedItems);
                    }


                    // When no item qualifies, the field keeps its previous value.
                    for (FeedItem feedItem : feedItems) {
                        if (feedItem.canComment(true) && feedItem.hasImage()) {
                            firstFeedItemWithImages = feedItem;
                            break;
                        }
                    }
                }

                if (listener != null) {
                    if (updatesFromTop) {
                        listener.feedItemsUpdated(deltaChange, isPollResponse);
                    } else {
                        listener.loadedMoreItems(deltaChange);
                    }
                }
            }
        };

        mainThread.postAtFrontOfQueue(task);
    }

    /**
     * Identity comparison, so only the stored instance itself matches, not an equal copy.
     */
    public boolean isFirstItemWithImage(FeedItem item) {
        return firstFeedItemWithImages != null && firstFeedItemWithImages == item;
    }

    public FeedItem getFirstFeedItemWithImages() {
        return firstFeedItemWithImages;
    }

    /**
     * Returns the live list that the merge code locks on, not a copy.
     */
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    private void processFeedItems(List<FeedItem> items){
    }

    /**
     * Two versions count as different only when the timestamp, the silent update timestamp or the
     * star flag differs.
     */
    private boolean areBothDifferent(FeedItem item1, FeedItem item2) {
        if (item1.getTimestamp() != item2.getTimestamp()) {
            return true;
        } else if (item1.getSilentUpdateTimestamp() != item2.getSilentUpdateTimestamp()) {
            return true;
        } else if (item1.getStarred() != item2.getStarred()) {
            return true;
        }
        return false;
    }

    /**
     * Compares the stored item's timestamp with the incoming item's end date read as a long; any
     * exception during the comparison, such as an end date that does not parse, counts as no
     * change.
     */
    private boolean areBothDifferentPoll(FeedItem item1, FeedItem item2) {
        try {
            if (item1.getTimestamp() != Long.valueOf(item2.getData().getEndDate())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public FeedItem getFeedItem(String resourceId) {
        synchronized (feedItems) {
            return feedItemMap.get(resourceId);
        }
    }

    public boolean isTextSearch() {
        return filter != null && filter.isTextSearch();
    }

    /**
     * Never returns null: no filter or a null search string both give an empty string.
     */
    public String getSearchString() {
        String searchString = "";
        if (filter != null) {
            searchString = filter.getSearchString();
        }
        return (searchString != null ? searchString : "");
    }


    /**
     * Cached pages go through the same FetchCallbackHandler as network pages, so they also set the
     * session and start polling on success.
     */
    public void loadFeedsFromCache() {
        feedManager.loadFeedsFromCache(new FetchCallbackHandler(false, handlerVersion));
    }

    /**
     * One accessible target is enough; an empty list gives false.
     */
    private boolean isAccessible(List<SharingInfo> sharingInfos) {
        for (SharingInfo sharingInfo : sharingInfos) {
            if (isAccessible(sharingInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A group target counts when the group is known and not hidden, a user target only when it is
     * the current user, and any other kind never counts.
     */
    private boolean isAccessible(SharingInfo sharingInfo) {
        String publishedTo = sharingInfo.getPublishedTo();
        boolean isGroup = sharingInfo.isGroup();

        if (isGroup) {
            Group group = groupManager.getGroupFromId(publishedTo, true);
            if (group != null && !group.isHidden()) {
                return true;
            }
        } else if (sharingInfo.isUser()) {
            return userManager.isThisUser(publishedTo);
        }

        return false;
    }

    public boolean isSessionEstablished() {
        return sessionEstablished;
    }

    /**
     * The lists are created on first add, so getters return null for a kind with no entries; the
     * has-methods treat null and empty alike.
     */
    public static class FeedDeltaChange {
        private List<FeedItem> newItems;
        private List<FeedItem> updatedItems;
        private List<FeedItem> deletedItems;
        private List<PinnedContent> pinnedContents;

        public boolean hasNewItems() {
            return newItems != null && newItems.size() > 0;
        }

        public boolean hasUpdatedItems() {
            return updatedItems != null && updatedItems.size() > 0;
        }

        public boolean hasDeletedItems() {
            return deletedItems != null && deletedItems.size() > 0;
        }

        public boolean hasAnyItem() {
            return hasNewItems() || hasUpdatedItems() || hasDeletedItems() || hasPinnedContents();
        }

        public boolean hasPinnedContents() {
            return pinnedContents != null && pinnedContents.size() > 0;
        }

        public void addNewItem(FeedItem item) {
            if (newItems == null) {
                newItems = new ArrayList<>();
            }
            newItems.add(item);
        }

        public void addUpdatedItem(FeedItem item) {
            if (updatedItems == null) {
                updatedItems = new ArrayList<>();
            }
            updatedItems.add(item);
        }

        public void addDeletedItem(FeedItem item) {
            if (deletedItems == null) {
                deletedItems = new ArrayList<>();
            }
            deletedItems.add(item);
        }

        public List<FeedItem> getNewItems() {
            return newItems;
        }

        public List<FeedItem> getUpdatedItems() {
            return updatedItems;
        }

        public List<FeedItem> getDeletedItems() {
            return deletedItems;
        }

        public List<PinnedContent> getPinnedContents() {
            return pinnedContents;
        }

        public void setPinnedContents(List<PinnedContent> pinnedContents) {
            this.pinnedContents = pinnedContents;
        }

    }

    /**
     * Handles responses for page-0 fetches and cache loads: success marks the session established
     * and starts polling, and the items of a current-version response are merged on the background
     * handler.
     */
    private class FetchCallbackHandler implements Callback<FeedRequestResponse> {
        private final boolean newerItems;
        private final int version;


        /**
         * The single-argument form passes true for newerItems.
         */
        public FetchCallbackHandler(int version) {
            this(true, version);
        }

        public FetchCallbackHandler(boolean newerItems, int version) {
            this.newerItems = newerItems;
            this.version = version;
        }

        @Override
        public void call(final FeedRequestResponse data, int responseCode) {

            if (responseCode == 200) {
                fetchCallInProgress = false;
                sessionEstablished = true;
                // A pending forced poll runs only when the view is visible; otherwise it stays
                // pending for viewStateChanged or the next successful fetch.
                if (pollPending && !viewHidden) {
                    pollPending = false;
                    pollFeed(true);
                }
                if (!isPollTimerRunning) {
                    pollTimer = new PollTimer();
                    isPollTimerRunning = mainThread.postDelayed(pollTimer, POLL_INTERVAL);
                }
                // Guarded by the static flag, so marking the session valid, loading relevancies,
                // account rewards when enabled, and weekly trends happen once across all
                // instances.
                if (!isRelevenciesCallMade) {
                    isRelevenciesCallMade = true;
                    ConvoInstanceFactory.getInstance().getAppSessionManager().setHasValidSession(true);
                    ConvoInstanceFactory.getInstance().getShareBaseManager().fetchRelevancies();
                    if (LoginInformation.getCurrentLoginData() != null) {
                        boolean isAwardsEnable = LoginInformation.getCurrentLoginData().getNetwork_settings().
                                Is_awards_feature_enabled();
                        if (isAwardsEnable) {
                            ConvoInstanceFactory.getInstance().getUserManager().getAccountRewards();
                        }
                    }

                    ConvoInstanceFactory.getInstance().getTrendsManager().loadTrendswithTimeRange("", 10, "week");
                }

            } else if (responseCode == 51214) {
                // A page from the cache clears the state flags and starts a new fetch from offset
                // 0 through refreshFeed.
                refreshFeed();
            } else {
                // A failed fetch is not sent again at once; it only frees the next fetch.
                fetchCallInProgress = false;
            }

            // Items are processed only for the current version. A page under 10 items first turns
            // paging off, e.g. 7 items, but the next check turns it back on whenever the page did
            // not come from the cache.
            if ((responseCode == 200 || responseCode == 51214) &&
                    version == handlerVersion) {
                final List<FeedItem> feedItems = data.getFeedItems();

                if (feedItems == null || feedItems.size() < 10) {
                    resetCanLoadMoreItems();
                }

                if (!feedManager.loadedFromCache) {
                    canLoadMoreItems = true;
                }

                // Pinned content reaches the listener immediately on the callback thread, before
                // the items are merged.
                if (listener != null) {
                    listener.loadPinnedContent(data.getPinnedContents());
                }

                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        // Clearing here, just before the new page is merged, keeps the old items
                        // visible for the whole wait.
                        if (isFromRefreshFeed) {
                            resetFeedData();
                            isFromRefreshFeed = false;
                        }
                        feedItemsReceived(feedItems, true, false, data.getUsers(), data.getGroups(), data.getPinnedContents());
                    }
                };
                backgroundHandler.post(task);
            }
        }
    }

    /**
     * One-shot runnable; repetition comes from resetPollCallInProgress reposting it after each
     * poll and from the fetch callback creating a new one when none is queued.
     */
    private class PollTimer implements Runnable {

        private boolean canceled = false;

        public void cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            if (!canceled) {
                if (!viewHidden) {
                    pollFeed();
                } else {
                    pollPending = true;
                }
                // Marks the timer as no longer queued after it fires, so the next successful fetch
                // or login may queue it again.
                isPollTimerRunning = false;
            }
        }
    }

    private class FeedManagerListenerImpl extends FeedManagerListenerAdapter {

        @Override
        public void feedItemsReceivedOnLogin(final List<FeedItem> items, Map<String, User> users, Map<String,
                Group> mentionedUserMap, List<PinnedContent> pinnedContents) {


            // A filtered handler ignores the pushed items and refreshes instead. Under latestPost
            // both the pushed list and the stored list are emptied first, so onLoginSuccess takes
            // the empty-items path.
            if (filter != null) {
                refresh();
            } else {
                if (FeedTogglePrefrence.getPostFilter(feedManager.getContext()).equalsIgnoreCase("latestPost")) {
                    items.clear();
                    getFeedItems().clear();
                }
                onLoginSuccess(items, users, mentionedUserMap, pinnedContents);
            }
        }

        @Override
        public void feedItemsChanged() {
            if (!viewHidden) {
                pollFeed();
            } else {
                pollPending = true;
            }
        }

        @Override
        public void onFeedManagerBadAuth() {
            sessionEstablished = false;
        }

    }

    private class GroupManagerListenerImpl extends GroupManagerListenerAdapter {

        @Override
        public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {
            if(!isDestroyed && groups!=null  && groups.size() != 0)
            {
                if (filter == null) {
                    refresh();
                }
            }

        }

        @Override
        public void groupsBecameInaccessible(GroupManager groupManager, List<Group> inaccessibleGroups) {

            if(isDestroyed || inaccessibleGroups.size()==0) return;

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    synchronized (feedItems) {

                        FeedDeltaChange change = new FeedDeltaChange();
                        for (FeedItem feedItem : feedItems) {
                            if (feedItem.getCreatedBy().equals(userManager.getThisUser().getUserId())) {
                                continue;
                            }

                            List<SharingInfo> sharingInfos = feedItem.getSharingInfo();
                            if (sharingInfos == null) {
                                continue;
                            }

                            if (!isAccessible(sharingInfos)) {
                                change.addDeletedItem(feedItem);
                            }
                        }

                        // The merge is only posted from inside this lock; it runs later on the
                        // main thread and takes the lock again there.
                        if (change.hasAnyItem()) {
                            mergeChangesAndNotifyChange(change, true, false);
                        }
                    }
                }
            };
            backgroundHandler.post(task);
        }

        @Override
        public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted,
                                           List<Group> updated, String revisionNumber) {
        }


    }
}
