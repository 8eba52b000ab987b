/*
 * Keeps a per-user disk cache of the feed in SharedPreferences. Feed items and pinned content are
 * stored as Gson JSON under two keys, in a preferences file named from the logged-in account and
 * user ids. Saving keeps at most the first 20 feed items and also passes each item's sharing info
 * and creator to the group and user disk caches. Loading rebuilds a FeedRequestResponse from the
 * cached lists plus the in-memory group and user tables.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FeedsDiskManager {
    /**
     * Reassigned by every public method, so it always points at the file for whoever is logged in
     * at the time of the call.
     */
    private SharedPreferences mSharedPreferences;
    private String FEEDS_CACHE_KEY = "feeds_cache";
    private String FEEDS_PINNED_CACHE_KEY = "feeds_pinned_cache";
    private final Context mContext;
    private final AppSessionManager mAppSessionManager;
    private String LOG_TAG = FeedsDiskManager.class.getSimpleName();
    GroupManager groupManager;
    UserManager userManager;

    public FeedsDiskManager(Context mContext, AppSessionManager mAppSessionManager) {
        this.mAppSessionManager = mAppSessionManager;
        this.mContext = mContext;
        groupManager = ConvoInstanceFactory.getInstance().getGroupManager();
        userManager = ConvoInstanceFactory.getInstance().getUserManager();
    }


    /**
     * Returns null when there is no login data, user or account id. Callers must treat null as
     * having no cache.
     */
    private SharedPreferences getSharedPreferencesObject() {

        LoginData savedLoginData = mAppSessionManager.getLoginData();
        if (savedLoginData == null) return null;
        User user = savedLoginData.getUser();
        String accountId = savedLoginData.getAccountId();
        if (user == null || accountId == null) return null;

        String sharedPrefName = XMPPUtils.makeUserName(accountId, user.getUserId());

        return mContext.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * When pinned content was never saved, getString returns "" and Gson gives null for empty
     * input, so the response can carry a null pinned list. The callback fires only when at least
     * one feed item was cached, so an empty or missing cache produces no call at all.
     */
    public void loadFeedsFromCache(Callback<FeedRequestResponse> callback) {
        mSharedPreferences = getSharedPreferencesObject();
        List<FeedItem> feedItemList;
        List<PinnedContent> pinnedContentList;

        SharedPreferences sharedPrefs = getSharedPreferencesObject();

        if (sharedPrefs != null && sharedPrefs.contains(FEEDS_CACHE_KEY)) {
            feedItemList = new Gson().fromJson(sharedPrefs.getString(FEEDS_CACHE_KEY, ""),
                    new TypeToken<List<FeedItem>>() {
                    }.getType());
            pinnedContentList = new Gson().fromJson(sharedPrefs.getString(FEEDS_PINNED_CACHE_KEY, ""),
                    new TypeToken<List<PinnedContent>>() {
                    }.getType());

            FeedRequestResponse feedRequestResponse = new FeedRequestResponse();
            feedRequestResponse.setFeedItems(feedItemList);
            feedRequestResponse.setGroups(ConvoInstanceFactory.getInstance().getGroupManager().groupTable);
            feedRequestResponse.setUsers(ConvoInstanceFactory.getInstance().getUserManager().userTable);
            feedRequestResponse.setPinnedContents(pinnedContentList);
            if (feedItemList.size() > 0)
                callback.call(feedRequestResponse, 51214);
        }
    }

    /**
     * Returns null when no user is logged in or nothing pinned has been stored.
     */
    public List<PinnedContent> loadPinnedFromCache() {
        mSharedPreferences = getSharedPreferencesObject();
        List<PinnedContent> pinnedContentList = null;

        SharedPreferences sharedPrefs = getSharedPreferencesObject();

        if (sharedPrefs != null && sharedPrefs.contains(FEEDS_PINNED_CACHE_KEY)) {
            pinnedContentList = new Gson().fromJson(sharedPrefs.getString(FEEDS_PINNED_CACHE_KEY, ""),
                    new TypeToken<List<PinnedContent>>() {
                    }.getType());
        }
        return pinnedContentList;
    }

    /**
     * Removes both keys with two separate asynchronous apply() commits. Group and user caches are
     * left as they are.
     */
    public void clearFeedsCache() {
        mSharedPreferences = getSharedPreferencesObject();
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().remove(FEEDS_CACHE_KEY).apply();
            mSharedPreferences.edit().remove(FEEDS_PINNED_CACHE_KEY).apply();
        }
    }

    /**
     * A null list is ignored. The loop walks a copy of the list and stops after index 19, matching
     * the 20 items written below. isLastItem marks the final processed item: with 25 items it is
     * true at i == 19, and with 5 items at i == 4. For each item, sharing-info users are saved
     * with false, and the creator save carries the flag.
     */
    public void saveFeedsInCache(List<FeedItem> feedItemList) {
        if (feedItemList == null)
            return;
        int i = 0;
        for (FeedItem feedItem : new ArrayList<>(feedItemList)) {
            boolean isLastItem;

            if (feedItemList.size() > 20)
                isLastItem = i == 19;
            else
                isLastItem = i == feedItemList.size() - 1;

            groupManager.groupDiskManager.saveGroupsInCache(feedItem.getSharingInfo(), isLastItem);

            userManager.getUserDiskManager().saveUsersInCache(feedItem.getSharingInfo(), false);
            userManager.getUserDiskManager().saveUsersInCache(feedItem.getCreatedBy(), isLastItem);

            if (i == 19)
                break;
            i++;
        }
        try {
            mSharedPreferences = getSharedPreferencesObject();
            if (feedItemList == null || feedItemList.size() < 1)
                return;

            // For example, 35 items store subList(0, 20), and 7 items store all 7.
            int toIndex = feedItemList.size() > 20 ? 20 : feedItemList.size();

            mSharedPreferences.edit()
                    .putString(FEEDS_CACHE_KEY, new Gson().toJson(feedItemList.subList(0, toIndex)))
                    .apply();
        } catch (Exception e) {
            // Any failure while writing is printed and swallowed, so callers are never told
            // whether the cache was saved.
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list returns before writing, so previously cached pinned content remains.
     * Unlike feed items, the pinned list is stored without a size limit.
     */
    public void savePinnedPostsInCache(List<PinnedContent> pinnedContentList) {
        try {
            mSharedPreferences = getSharedPreferencesObject();
            if (pinnedContentList == null || pinnedContentList.size() < 1)
                return;

            mSharedPreferences.edit()
                    .putString(FEEDS_PINNED_CACHE_KEY, new Gson().toJson(pinnedContentList))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
