/*
 * Stores recent searches as one JSON list in a preferences file named after the logged-in account
 * and user, and rebuilds typed entries from it. The file is opened lazily once login data exists;
 * until then loads find nothing and saves write nothing. Loading runs on the given handler: each
 * stored entry becomes a SearchQuery or, if it has no query items, a SearchAutoCompleteSuggestion,
 * and user and group references are then looked up again by id. Registered callbacks hear when a
 * load finishes or the cache is cleared.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.search.SearchAutoCompleteSuggestion;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Disk cache for recent search queries, stored per logged-in user.
 */
public class SearchDiskManager {

    private final String LOG_TAG = this.getClass().getName();
    /**
     * Stays null until init finds login data; each method that reads or writes checks for null
     * first.
     */
    private SharedPreferences mSharedPreferences = null;
    private final int MAX_SEARCHES_COUNT = 10;
    /**
     * Holds SearchQuery and SearchAutoCompleteSuggestion objects; replaced by loads and by
     * saveSearches.
     */
    private List<Object> searchQueries = new ArrayList<>();
    private Gson gson = new Gson();
    private Context context;
    /**
     * A list of plain objects, so Gson first yields generic maps that are then converted entry by
     * entry.
     */
    private final Type type = new TypeToken<List<Object>>() {}.getType();
    private final String SEARCHES_KEY = "searches";
    private Set<SearchDiskManagerCallback> callbacks;
    private Handler handler;
    /**
     * Set when a load is posted and cleared when the posted task ends, whether or not anything was
     * loaded.
     */
    private boolean isLoading = false;
    private AppSessionManager appSessionManager;

    public SearchDiskManager(Context context, Handler handler, AppSessionManager appSessionManager) {

        this.appSessionManager = appSessionManager;
        this.callbacks = new HashSet<>();
        this.context = context;
        this.handler = handler;
        isLoading = false;

    }

    private void init() {
        if (mSharedPreferences == null) {
            // The name comes from account id and user id, so each user has separate searches; with
            // no login data nothing is opened and a later call tries again.
            if (appSessionManager.getLoginData() != null) {
                String prefName = XMPPUtils.makeUserName(appSessionManager.getLoginData().getAccountId(), appSessionManager.getLoginData().getUser().getUserId());
                mSharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            }
        }
    }

    public void addSearchCacheCallback(SearchDiskManagerCallback searchDiskManagerCallback) {
        this.callbacks.add(searchDiskManagerCallback);
    }

    public void removeSearchCacheCallback(SearchDiskManagerCallback searchDiskManagerCallback) {
        this.callbacks.remove(searchDiskManagerCallback);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void loadSearchesFromCache() {
        init();
        isLoading = true;
        // The parse runs later on the handler's thread, so isLoading stays true until it finishes
        // and results arrive only through callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSharedPreferences != null) {
                    // With no file or no stored key, no callback fires and searchQueries keeps its
                    // previous value.
                    if (mSharedPreferences.contains(SEARCHES_KEY)) {
                        UserManager mUserManager = ConvoInstanceFactory.getInstance(context).getUserManager();
                        GroupManager mGroupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
                        String storedJson = mSharedPreferences.getString(SEARCHES_KEY, null);
                        List<Object> storedEntries = JSONParserUtils.getSpecialGsonParser().fromJson(storedJson, type);
                        List<Object> typedEntries = new ArrayList<>();
                        for (Object searchQueryObject : storedEntries) {
                            // Each generic entry is turned back into JSON and parsed again as a
                            // SearchQuery to tell which kind it is.
                            SearchQuery searchQuery = JSONParserUtils.getSpecialGsonParser().fromJson(gson.toJson(searchQueryObject), SearchQuery.class);

                            // An entry with no query items is read as a suggestion instead.
                            if (searchQuery.getSearchQueryItems().isEmpty()) {
                                SearchAutoCompleteSuggestion searchAutoCompleteSuggestion = JSONParserUtils.getSpecialGsonParser().fromJson(gson.toJson(searchQueryObject), SearchAutoCompleteSuggestion.class);
                                typedEntries.add(searchAutoCompleteSuggestion);
                            } else {
                                // tag items keep their data object as the raw stored string
                                if (searchQuery.getSearchQueryItems().get(0).getType().toString() == "Tag") {
                                    ArrayList searchQueryItems = (ArrayList) ((LinkedTreeMap) searchQueryObject).get("searchQueryItems");
                                    ((LinkedTreeMap) searchQueryItems.get(0)).get("type").toString();
                                    // The first item's data object is set to the string form of
                                    // the value stored in the raw map.
                                    Object dataObject = ((LinkedTreeMap) searchQueryItems.get(0)).get("dataObject").toString();
                                    searchQuery.getSearchQueryItems().get(0).setDataObject(dataObject);
                                }
                                typedEntries.add(searchQuery);
                            }
                        }
                        searchQueries = new ArrayList<>();
                        for (Object searchQueryObject : typedEntries) {
                            if (searchQueryObject instanceof SearchQuery) {
                                List<SearchQueryItem> resolvedItems = new ArrayList<>();
                                for (SearchQueryItem searchQueryItem : ((SearchQuery) searchQueryObject).getSearchQueryItems()) {
                                    Object dataObject = null;
                                    // From and To items are resolved by id through the user or
                                    // group manager; other types keep the stored data object.
                                    if (searchQueryItem.getType().equals(SearchQueryItem.Type.From) || searchQueryItem.getType().equals(SearchQueryItem.Type.To)) {
                                        if (searchQueryItem.getDataObjectType().equals(SearchQueryItem.DataObjectType.User)) {
                                            dataObject = mUserManager.getUserFromId(searchQueryItem.getDataObjectId());
                                        } else if (searchQueryItem.getDataObjectType().equals(SearchQueryItem.DataObjectType.Group)) {
                                            dataObject = mGroupManager.getGroupFromId(searchQueryItem.getDataObjectId());
                                        }
                                    } else {
                                        dataObject = searchQueryItem.getDataObject();
                                    }
                                    // Items whose data object is null, such as a user or group no
                                    // longer found, are dropped; a query that loses every item is
                                    // still added with an empty list.
                                    if (dataObject != null) {
                                        searchQueryItem.setDataObject(dataObject);
                                        resolvedItems.add(searchQueryItem);
                                    }
                                }
                                searchQueries.add(new SearchQuery(resolvedItems));
                            } else if (searchQueryObject instanceof SearchAutoCompleteSuggestion) {
                                SearchAutoCompleteSuggestion searchAutoCompleteSuggestion = (SearchAutoCompleteSuggestion) searchQueryObject;
                                // Suggestions without a body or a creator are dropped.
                                if (searchAutoCompleteSuggestion.getBody() != null && searchAutoCompleteSuggestion.getCreatedBy() != null) {
                                    searchQueries.add(searchQueryObject);
                                }
                            }
                        }
                        for (SearchDiskManagerCallback searchDiskManagerCallback : callbacks) {
                            searchDiskManagerCallback.searchCacheLoaded(searchQueries);
                        }
                    }
                }
                isLoading = false;
            }
        });

    }

    public void clearRecentSearchCache() {
        init();
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(SEARCHES_KEY);
            // commit writes synchronously, so the key is gone before callbacks run; callbacks are
            // notified even when no file could be opened.
            editor.commit();
        }
        if (callbacks != null) {
            for (SearchDiskManagerCallback searchDiskManagerCallback : callbacks) {
                searchDiskManagerCallback.searchCacheCleared();
            }
        }
    }

    public List<Object> getSearchQueries() {
        return searchQueries;
    }

    public void saveSearches(List<Object> searches) {
        // Copies the list, so later changes to the caller's list are not saved; the in-memory list
        // changes even if nothing can be written.
        searchQueries = new ArrayList<>(searches);
        commitAll();
    }

    public void commitAll() {
        updatePreferences();
    }

    private void updatePreferences() {
        // Written with plain Gson; the load path reads it back with the special parser.
        save(gson.toJson(searchQueries));
    }

    private void commit(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.commit();
    }

    private void save(String value) {
        if (mSharedPreferences == null) {
            // Retried here so a save made after login works even if an earlier init found no login
            // data.
            init();
        }
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SEARCHES_KEY, value);
            editor.apply();
        }
    }

    public interface SearchDiskManagerCallback {

        void searchCacheLoaded(List<Object> queries);
        void searchCacheCleared();
    }
}
