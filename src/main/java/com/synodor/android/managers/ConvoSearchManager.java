/*
 * Drives the search screen. It holds the current search text, local matches against users, groups
 * and file types, hashtag and server autocomplete results, and a list of recent searches that is
 * loaded from and saved to disk. performSearchAutocomplete filters the cached user and group union
 * on the background handler and publishes the merged list on the UI handler.
 * sendSearchAutoCompleteSuggestionsRequest starts the tag and server lookups, whose callbacks
 * merge their results into the same list through refreshSearchDataNotify. performSearch either
 * opens a picked suggestion or applies a query, and the commit methods move it to the front of the
 * recents. destroy unregisters from the tag and share base managers and either saves or clears the
 * recents.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.listeners.TagManagerCallback;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.post.PostSearchFilter;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.post.SearchAutoCompleteRequest;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.search.SearchAutoCompleteResponse;
import com.synodor.android.model.search.SearchAutoCompleteSuggestion;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchFilter;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.search.SearchSuggestionChatMessage;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.util.FeedDisplayUtils;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.chat.manager.Lock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Receives share base change events, which rebuild the searchable union, and disk cache events,
 * which merge stored recents into memory.
 */
public class ConvoSearchManager implements ShareBaseManagerCallback, SearchDiskManager.SearchDiskManagerCallback {

    private final String LOG_TAG = ConvoSearchManager.class.getSimpleName();
    private static final int MAX_RECENT_COUNT = 4;

    /**
     * A set, so registering the same callback twice notifies it once, and the order of
     * notifications is not defined.
     */
    private Set<ConvoSearchManagerCallback> callbacks;
    /**
     * True while the trimmed key is non-blank; getCurrentSearchedData uses it to choose between
     * live results and recent searches.
     */
    private boolean isSearching = false;
    /**
     * Set when a server suggestion request is sent. It is cleared on the UI thread when a reply or
     * failure for the pending keyword arrives, or when the key becomes empty; isLoadingSuggestions
     * reports it together with isLoadingTags.
     */
    private boolean isLoadingSuggestions = false;
    private boolean isLoadingTags = false;
    /**
     * Trimmed key from the latest performSearchAutocomplete call; the background task reads it
     * when it runs, so only the newest key is searched.
     */
    private String currentKey;

    private SearchQuery currentSearchQuery;
    /**
     * Query last applied through performSearch; commitCurrentRecent moves it into the recents and
     * removeCurrentRecent drops it.
     */
    private SearchQuery currentRecent;
    /**
     * Mixes SearchQuery and SearchAutoCompleteSuggestion entries, newest first, since commits
     * insert at index 0.
     */
    private List<Object> recentSearches;
    /**
     * One list instance reused for every result delivery, so callbacks receive a live reference
     * that is later cleared and refilled.
     */
    private List<Object> currentSearchedData;
    private List<ShareBase> filteredShareBaseList;
    /**
     * Union of share bases and recent entries from ShareBaseManager; both the refill in
     * updateShareBaseData and the filter loop in performSearchAutocomplete take shareBaseListLock.
     */
    private List<Object> shareBaseList;
    /**
     * All file types except AllPosts, built once in the constructor and matched by prefix against
     * each search word.
     */
    private List<SearchFile> allTypesList;
    private List<SearchFile> filteredTypesList;
    private List<TagResponseObject> tagsAutocompleteList;
    private List<SearchAutoCompleteSuggestion> suggestionsAutocompleteList;
    /**
     * Hashtag matches for the current key, kept apart so refreshSearchDataNotify can place them
     * first when tags or suggestions arrive later.
     */
    private List<Object> hashtagsArrayList;

    /**
     * Request whose replies are still awaited. Replies whose keyword differs are ignored, and the
     * field is set to null only after both the tag and the suggestion replies have been marked
     * received.
     */
    private SearchAutoCompleteRequest currentSearchAutoCompleteRequest;

    private ShareBaseManager shareBaseManager;
    private UserManager userManager;
    private GroupManager groupManager;
    private TagManager tagManager;
    private TrendsManager trendsManager;
    private SearchDiskManager searchDiskManager;
    /**
     * Null until the disk cache reports a load; once set, even to an empty list,
     * loadSearchesFromCache stops asking the disk manager until searchCacheCleared resets it.
     */
    private List<Object> recentSearchesFromCaches;
    private Handler backgroundHandler;
    private Handler uiHandler;
    private Context context;
    private boolean isSearchModeEnabled;
    /**
     * Key whose local search has already started; a repeat of the same key only re-sends the
     * existing results. clearRequestedKey and an empty key reset it.
     */
    private String requestedKey = null;

    private Lock shareBaseListLock;

    /**
     * Builds the file type list and creates the two reply listeners. It then registers with the
     * tag, share base and disk managers and fills the searchable union right away, so a search can
     * run before the first update event.
     */
    public ConvoSearchManager(Context context,
                              Handler backgroundHandler,
                              Handler uiHandler,
                              ShareBaseManager shareBaseManager,
                              UserManager userManager,
                              GroupManager groupManager,
                              AppSessionManager appSessionManager,
                              TagManager tagManager,
                              TrendsManager trendsManager) {
        this.context = context;
        this.backgroundHandler = backgroundHandler;
        this.uiHandler = uiHandler;

        this.currentSearchedData = new ArrayList<>();
        this.filteredShareBaseList = new ArrayList<>();
        this.filteredTypesList = new ArrayList<>();
        this.tagsAutocompleteList = new ArrayList<>();
        this.suggestionsAutocompleteList = new ArrayList<>();
        this.hashtagsArrayList = new ArrayList<>();

        this.callbacks = new HashSet<>();
        this.tagManager = tagManager;
        this.shareBaseManager = shareBaseManager;
        this.userManager = userManager;
        this.groupManager = groupManager;
        // The disk manager reports through searchCacheLoaded and searchCacheCleared once this
        // instance is added as its callback below.
        this.searchDiskManager = new SearchDiskManager(context, this.backgroundHandler, appSessionManager);
        this.isSearchModeEnabled = false;

        // Create our union so we can search on it
        this.shareBaseList = new ArrayList<>();

        // Create a copy of all search file types
        allTypesList = new ArrayList<>(SearchFile.getAllFileTypes());

        // Remove the all posts file so it doesnt show up in our suggestion list when searching
        SearchFile noFile = null;
        // Finds the AllPosts entry; if there is none, noFile stays null and the remove below
        // changes nothing.
        for (SearchFile file : allTypesList) {
            if (file.getType().equals(SearchFile.Type.AllPosts)) {
                noFile = file;
                break;
            }
        }
        allTypesList.remove(noFile);

        // Must exist before updateShareBaseData runs at the end of the constructor, because that
        // method locks it.
        this.shareBaseListLock = new Lock();

        tagManagerCallback = new TagManagerCallback() {

            @Override
            public void onTagsLoadSuccess(TagManagerCallback tagManagerCallback, String keyword, List<TagResponseObject> tags) {

                // Tags for an older keyword are dropped. The request stores the keyword with its
                // leading '#', the same string passed to loadTagsWithKey, so a tag reply for
                // '#abc' matches a request for '#abc'.
                if (null != currentSearchAutoCompleteRequest &&
                        keyword.equals(currentSearchAutoCompleteRequest.getKeyword())) {

                    tagsAutocompleteList.clear();
                    tagsAutocompleteList.addAll(tags);

                    // The flag is cleared and the merged list rebuilt inside a UI runnable, so
                    // listeners receive it on the UI handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingTags = false;
                            refreshSearchDataNotify();
                        }
                    });

                    // Marks the tag half done. The request is released only when the suggestion
                    // half is also done, and after that any reply is ignored.
                    currentSearchAutoCompleteRequest.tagsResponseRecieved = true;

                    if (currentSearchAutoCompleteRequest.suggestionsResponseRecieved) {
                        currentSearchAutoCompleteRequest = null;
                    }
                }
            }

            @Override
            public void onTagsLoadError(TagManagerCallback tagManagerCallback, String keyword) {

                // On error the previous tag list is kept; listeners only get onSearchDataUpdated,
                // not a rebuilt list.
                if (null != currentSearchAutoCompleteRequest &&
                        keyword.equals(currentSearchAutoCompleteRequest.getKeyword())) {

                    currentSearchAutoCompleteRequest.tagsResponseRecieved = true;

                    if (currentSearchAutoCompleteRequest.suggestionsResponseRecieved) {
                        currentSearchAutoCompleteRequest = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingTags = false;
                            for (ConvoSearchManagerCallback callback : callbacks ) {
                                callback.onSearchDataUpdated();
                            }
                        }
                    });

                }
            }
        };

        suggestionResponseReceiver = new ServerResponseReceiver.Receiver<SearchAutoCompleteResponse>() {

            @Override
            public void onReceiveResultSuccess(SearchAutoCompleteResponse response, ConvoObject sentObject) {

                List<SearchAutoCompleteSuggestion> suggestions = response.getSuggestions();

                // sentObject is cast to SearchAutoCompleteRequest, so this receiver serves only
                // requests built by sendSearchAutoCompleteSuggestionsRequest. Replies for a
                // keyword other than the pending one are ignored.
                if (null != currentSearchAutoCompleteRequest &&
                        ((SearchAutoCompleteRequest)sentObject).getKeyword().equals(currentSearchAutoCompleteRequest.getKeyword())) {

                    // Check in list of suggestions and remove if it needs scrubbing
                    List<SearchAutoCompleteSuggestion> scrubbedSuggestions = new ArrayList<>();

                    // Each suggestion for which FeedDisplayUtils.scrubSearchSuggestion returns
                    // false is collected, and all collected suggestions are removed from the reply
                    // list before it is copied.
                    for (SearchAutoCompleteSuggestion suggestion : suggestions) {
                        if (!FeedDisplayUtils.scrubSearchSuggestion(context, suggestion)) {
                            scrubbedSuggestions.add(suggestion);
                        }
                    }

                    if (scrubbedSuggestions.size() > 0) {
                        suggestions.removeAll(scrubbedSuggestions);
                    }

                    suggestionsAutocompleteList.clear();
                    suggestionsAutocompleteList.addAll(suggestions);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingSuggestions = false;
                            refreshSearchDataNotify();
                        }
                    });

                    // Same pairing as the tag callback: the request is released only once both
                    // replies are marked received.
                    currentSearchAutoCompleteRequest.suggestionsResponseRecieved = true;

                    if (currentSearchAutoCompleteRequest.tagsResponseRecieved) {
                        currentSearchAutoCompleteRequest = null;
                    }

                }
            }

            // Progress reports are ignored.
            @Override
            public void onReceiveResultProgress(int progressCode, int statusCode) {

            }

            @Override
            public void onReceiveResultFailure(String errorCode, String errorMessage, ConvoObject sentObject, int statusCode) {
                // A failure leaves the previous suggestions in place; it only clears the loading
                // flag and notifies onSearchDataUpdated.
                if (null != currentSearchAutoCompleteRequest &&
                        ((SearchAutoCompleteRequest)sentObject).getKeyword().equals(currentSearchAutoCompleteRequest.getKeyword())) {

                    currentSearchAutoCompleteRequest.suggestionsResponseRecieved = true;

                    if (currentSearchAutoCompleteRequest.tagsResponseRecieved) {
                        currentSearchAutoCompleteRequest = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingSuggestions = false;
                            for (ConvoSearchManagerCallback callback : callbacks ) {
                                callback.onSearchDataUpdated();
                            }
                        }
                    });

                }

            }
        };

        // These registrations are undone in destroy; until it is called, this instance stays
        // attached to the tag and share base managers.
        tagManager.registerCallback(tagManagerCallback);

        this.shareBaseManager.registerListener(this);
        recentSearches = new ArrayList<>();

        searchDiskManager.addSearchCacheCallback(this);
        updateShareBaseData();
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(String key) {
        currentKey = key;
    }

    /**
     * Rebuilds the merged list in a fixed order: hashtags, tags, users and groups, server
     * suggestions, file types. It runs from UI runnables posted by the tag and suggestion
     * callbacks, so results that arrive after the local search land in their own slot rather than
     * being appended.
     */
    private void refreshSearchDataNotify() {

        currentSearchedData.clear();
        currentSearchedData.addAll(hashtagsArrayList);
        currentSearchedData.addAll(tagsAutocompleteList);
        currentSearchedData.addAll(filteredShareBaseList);
        currentSearchedData.addAll(suggestionsAutocompleteList);
        currentSearchedData.addAll(filteredTypesList);

        for (ConvoSearchManagerCallback callback : callbacks) {
            callback.currentSearchDataUpdated(currentSearchedData);
        }
    }


    /**
     * Removes one occurrence by equals; the disk copy changes only when saveRecentSearches or
     * destroy saves again.
     */
    public void removeRecent(Object obj) { recentSearches.remove(obj); }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    /**
     * Returns the live list, so callers see later commits and cache merges.
     */
    public List<Object> getRecentSearches() {
        return recentSearches;
    }

    /*
    Performs a search based on the key provided
     */
    public void performSearchAutocomplete(final String key, final SearchQuery searchQuery) {

        // Both fields are set at once on the calling thread. For '  foo  bar ' the key becomes
        // 'foo  bar' and isSearching is true; for null or only spaces, isSearching is false and
        // the task below takes the empty branch.
        isSearching = key != null && key.trim().length() > 0;
        currentKey = key == null ? null : key.trim();

        // Posted with zero delay, so it runs after whatever is already queued on the background
        // handler.
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reads the field when the task runs, not when it was posted, so several quick
                // calls each search the latest key; the local copy keeps that key fixed for the UI
                // runnable below.
                final String currentKey = ConvoSearchManager.this.currentKey;

                if (currentKey != null && !currentKey.isEmpty()) {

                    // Same key as the last started local search: results are re-sent only if the
                    // merged list is non-empty, and no new filtering is done.
                    if (requestedKey != null && requestedKey.equals(currentKey)) {

                        // Duplicate request, just notify with the data we already have
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentSearchedData.size() > 0) {
                                    for (ConvoSearchManagerCallback callback : callbacks) {
                                        callback.currentSearchDataUpdated(currentSearchedData);
                                    }
                                }
                            }
                        });

                        return;

                    } else {
                        // Set as our requested key
                        requestedKey = currentKey;

                        // requestedKey is set before filtering, so a later task for the same key
                        // takes the duplicate branch. These locals shadow the fields of the same
                        // names; they are filled on the background thread and copied into the
                        // fields only inside the UI runnable.
                        final List<ShareBase> filteredShareBaseList = new ArrayList<>();
                        final List<SearchFile> filteredTypesList = new ArrayList<>();


                        // The key below is split on runs of spaces: 'foo  bar' gives ['foo',
                        // 'bar'], and because the key is trimmed no empty first word appears.
                        final List<Object> thisSearchList = new ArrayList<>();

                        // Split on runs of spaces, and each word is matched separately.
                        String[] searchKeyArray = currentKey.trim().split(" +");

                        if (currentKey.trim().length() > 0) {

                            // Filter out only share base objects

                            try {
                                // The lock is held for the whole scan, so updateShareBaseData
                                // cannot refill the union midway. If lock throws
                                // InterruptedException the scan is skipped and no users or groups
                                // are matched.
                                shareBaseListLock.lock();

                                for (Object obj : shareBaseList) {
                                    if (obj instanceof User) {

                                        // A user is kept only if compareUserWithEmail matches the
                                        // words, it is not a system user, its display name is
                                        // non-empty, and it is either accessible or a removed
                                        // user.
                                        if (userManager.compareUserWithEmail(searchKeyArray, (User) obj)) {



                                            if (!((User) obj).isTypeSystem() && !((User) obj).getDisplayName().equalsIgnoreCase("")) {
                                                if (((User) obj).isAccessible() || ((User) obj).isRemovedUser()) {
                                                    filteredShareBaseList.add((ShareBase) obj);
                                                }
                                            }

                                        }
                                    }

                                    // Groups need only a compareGroup match.
                                    if (obj instanceof Group) {

                                        if (userManager.compareGroup(searchKeyArray, (Group) obj)) {
                                            filteredShareBaseList.add((ShareBase) obj);
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                            } finally {
                                shareBaseListLock.unlock();
                            }



                            // Filter out applicable file types
                            for (SearchFile file : allTypesList) {

                                // A type matches when its lowercased name starts with any one
                                // search word; the contains check stops a type matched by two
                                // words from being added twice.
                                String fileName = file.toString().toLowerCase();

                                for (String searchKey : searchKeyArray) {

                                    if (fileName.toLowerCase().startsWith(searchKey.toLowerCase()) && !filteredTypesList.contains(file)) {

                                        // A type whose name also contains the whole key goes to
                                        // the front. With key 'ab', a type named 'abc' goes to
                                        // index 0, while types matched only by a word prefix are
                                        // appended.
                                        if (requestedKey != null && fileName.contains(requestedKey)) {
                                            filteredTypesList.add(0, file);
                                        } else {
                                            filteredTypesList.add(file);
                                        }
                                    }
                                }
                            }

                            // Local results for this key, in order: users and groups, then file
                            // types.
                            thisSearchList.addAll(filteredShareBaseList);
                            thisSearchList.addAll(filteredTypesList);
                        }

                        // On the UI thread the tag, hashtag and suggestion lists from the previous
                        // key are cleared, so the merged list holds only local matches until the
                        // new autocomplete replies arrive.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                currentSearchedData.clear();
                                tagsAutocompleteList.clear();
                                hashtagsArrayList.clear();
                                suggestionsAutocompleteList.clear();
                                ConvoSearchManager.this.filteredShareBaseList.clear();
                                ConvoSearchManager.this.filteredShareBaseList.addAll(filteredShareBaseList);
                                ConvoSearchManager.this.filteredTypesList.clear();
                                ConvoSearchManager.this.filteredTypesList.addAll(filteredTypesList);

                                // Hashtag matches go first. At this point currentSearchedData
                                // holds only them, which is why it is copied into
                                // hashtagsArrayList before the local matches are appended.
                                currentSearchedData.addAll(SHashTagManager.searchHashTags(currentKey));

                                hashtagsArrayList.addAll(currentSearchedData);
                                currentSearchedData.addAll(thisSearchList);

                                for (ConvoSearchManagerCallback callback : callbacks) {
                                    callback.currentSearchDataUpdated(currentSearchedData);
                                }

                            }
                        });
                    }

                } else {
                    // Clearing requestedKey lets the next non-empty key, even the one searched
                    // before, run a fresh local search; the loading flags and results are also
                    // reset.
                    requestedKey = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingSuggestions = false;
                            isLoadingTags = false;
                            currentSearchedData.clear();
                            for (ConvoSearchManagerCallback callback : callbacks) {
                                callback.currentSearchDataUpdated(currentSearchedData);
                            }
                        }
                    });
                }
            }
        },0);
    }

    /**
     * Built in the constructor and passed with every suggestion request.
     */
    private ServerResponseReceiver.Receiver suggestionResponseReceiver;
    private TagManagerCallback tagManagerCallback;

    /**
     * Caller must pass a non-null keyword and searchQuery. The pending request is replaced before
     * sending, so replies for earlier keywords no longer match.
     */
    public void sendSearchAutoCompleteSuggestionsRequest(String keyword, SearchQuery searchQuery) {

        // We are making a request for the current typed text
        SearchAutoCompleteRequest searchRequest = new SearchAutoCompleteRequest();
        searchRequest.setKeyword(keyword);
        searchRequest.setIncludeChats(searchQuery.isIncludeChats());
        currentSearchAutoCompleteRequest = searchRequest;

        // Only a single word starting with '#' asks the tag manager. For '#abc' the filter type
        // becomes 'tag' with keyword 'abc'. For '#' alone, tags are still requested but the filter
        // stays 'text' with '#'. '#a b' is sent as plain text without a tag lookup.
        String type = "text";
        // Check for hashtags to load tags
        if (keyword.startsWith("#") && !keyword.contains(" ")) {
            isLoadingTags = true;
            tagManager.loadTagsWithKey(keyword, 5);
            if (keyword.length() > 1) {
                type = "tag";
                keyword = keyword.substring(1);
            }
        }

        // The first filter always carries the keyword; the request's stored keyword keeps the '#',
        // while this filter uses the stripped form.
        List<SearchFilterData> searchFilterDataList = new ArrayList<>();
        List<String> dataList = new ArrayList<>();
        dataList.add(keyword);
        searchFilterDataList.add(new SearchFilterData(type, keyword, dataList));

        if (searchQuery.getSearchQueryItems() != null &&
                searchQuery.getSearchQueryItems().size() > 0) {

            List<SearchFilter> searchFilterList = SearchUtil.getSearchFilterArray(searchQuery);

            for (SearchFilter filter : searchFilterList) {

                // Ignore text since we want to use the keyword
                String filterType = filter.getType();
                // Non-text filters of the applied query are carried into the request in their
                // original order after the keyword filter.
                if (filterType.equalsIgnoreCase("text")) {
                    continue;
                }

                searchFilterDataList.add(new SearchFilterData(filter.getType(), filter.getText(), filter.getData()));
            }
        }

        PostSearchFilter filter = new PostSearchFilter(searchFilterDataList);
        searchRequest.setFilter(filter);

        // Set before sending; cleared by the suggestion receiver for a matching keyword, by an
        // empty key in performSearchAutocomplete, or through setLoadingSuggestions.
        isLoadingSuggestions = true;
        ServerCommunicator.sendSearchAutoCompleteSuggestionsRequest(searchRequest, suggestionResponseReceiver, context);
    }


    /**
     * Translates an applied query into the wrapper given to onSearchQueryApplied. isSearch becomes
     * true if any filter is of type 'has' or 'text', and searchFilterString holds the text of the
     * last such filter.
     */
    private PostSearchFilterWrapper getPostSearchFilterFromSearchQuery(SearchQuery searchQuery) {

        List<SearchFilterData> searchFilterDataList = new ArrayList<>();
        boolean isSearch = false;
        String searchFilterString = "";
        boolean applyHighlight = false;

        if (searchQuery.getSearchQueryItems() != null &&
                searchQuery.getSearchQueryItems().size() > 0) {

            List<SearchFilter> searchFilterList = SearchUtil.getSearchFilterArray(searchQuery);

            for (SearchFilter filter : searchFilterList) {

                String filterType = filter.getType();

                // Highlighting follows the type of the last filter
                applyHighlight = filterType.equals("text");

                if (filterType.equals("has") || filterType.equals("text")) {
                    isSearch = true;
                    searchFilterString = filter.getText();
                }

                // Check for hashtag which means we want to have a tag filter
                if (searchFilterString.startsWith("#") &&
                        searchFilterString.length() > 1 &&
                        !searchFilterString.contains(" ")) {
                    // For a text filter '#news' the entry is sent as type 'tag' with text '#news',
                    // while the wrapper string becomes 'news'. applyHighlight was computed before
                    // the retype, so it stays true if that filter is last.
                    filterType = "tag";
                    searchFilterString = searchFilterString.substring(1);
                }

                searchFilterDataList.add(new SearchFilterData(filterType, filter.getText(), filter.getData()));
            }
        }

        PostSearchFilterWrapper wrapper = new PostSearchFilterWrapper();
        wrapper.setIsSearch(isSearch);
        wrapper.setIncludeChats(searchQuery.isIncludeChats());
        wrapper.setSearchFilterString(searchFilterString);
        wrapper.setApplyHighlight(applyHighlight);

        PostSearchFilter filter = new PostSearchFilter(searchFilterDataList);
        filter.setHidden(null);
        filter.setFilterId("123");
        filter.setNumberOfFilters(searchFilterDataList.size());

        wrapper.setPostSearchFilter(filter);

        return wrapper;
    }

    /**
     * Lazily creates an empty query. Once a query has been committed, the next call returns a new
     * SearchQuery built from the same items, so the committed instance is no longer handed out for
     * editing.
     */
    public SearchQuery getCurrentSearchQuery() {

        if (currentSearchQuery == null) {
            currentSearchQuery = new SearchQuery(new ArrayList<SearchQueryItem>());
        } else if (currentSearchQuery.isCommitted()) {
            currentSearchQuery = new SearchQuery(currentSearchQuery.getSearchQueryItems());
        }

        return currentSearchQuery;
    }

    public void setCurrentSearchQuery(SearchQuery searchQuery) {
        currentSearchQuery = searchQuery;
    }

    /**
     * Handles a picked result: a suggestion is recorded as recent and opened, and a SearchQuery is
     * applied. Objects of any other type are ignored.
     */
    public void performSearch(Object obj) {

        if (obj instanceof SearchAutoCompleteSuggestion) {

            SearchAutoCompleteSuggestion suggestion = (SearchAutoCompleteSuggestion) obj;

            // Without ConvoMain.context the suggestion is neither recorded nor opened, but search
            // mode is still enabled.
            if (ConvoMain.context != null) {

                // Add recent
                commitAutoSearchRecent(true, suggestion);

                ConvoMain.openResource(suggestion.getFeedId(),
                            suggestion.getResourceId(),
                            suggestion.getResourceType(),
                            null,
                            suggestion.getDisplayProperties().getCommentId(),
                            false,
                            null,
                            "");
            }

            setSearchModeEnabled(true);
        } else if (obj instanceof SearchQuery) {

            SearchQuery searchQuery = (SearchQuery)obj;
            // The applied query also becomes currentRecent, which commitCurrentRecent later moves
            // into the recents.
            currentSearchQuery = searchQuery;
            currentRecent = searchQuery;

            PostSearchFilterWrapper searchFilter = getPostSearchFilterFromSearchQuery(searchQuery);
            List<SearchQueryItem> searchQueryItems = searchQuery.getSearchQueryItems();

            // Search mode follows whether the query has any items; null items count as empty.
            if (searchQueryItems != null && searchQueryItems.size() > 0) {
                setSearchModeEnabled(true);
            } else {
                setSearchModeEnabled(false);
            }

            for (ConvoSearchManagerCallback callback : callbacks) {
                callback.onSearchQueryApplied(searchQuery, searchFilter);
            }
        }
    }

    /**
     * Puts the query at the front of the recents, removing one earlier entry that is equal to it
     * or whose first item is the same user. If several match, only the last one found is removed.
     */
    private void updateRecentWithCurrent(SearchQuery searchQuery) {

        SearchQuery currentRecent = null;

        for (Object obj : recentSearches) {

            if (obj instanceof SearchQuery) {

                SearchQuery tempRecent = (SearchQuery) obj;
                if (tempRecent.isEqual(searchQuery)) {
                    currentRecent = tempRecent;
                    continue;
                }
            }

            // Check for duplicate user and find the currentRecent so we can replace later
            if (obj instanceof SearchQuery && isDuplicateUser(obj, searchQuery)) {
                // Reached for SearchQuery entries not equal to the new one; isDuplicateUser
                // compares only the user ids of the first items.
                currentRecent = (SearchQuery)obj;
            } else if (obj instanceof SearchAutoCompleteSuggestion) {
                SearchAutoCompleteSuggestion suggestion = (SearchAutoCompleteSuggestion) obj;

                if (suggestion.equals(searchQuery)) {
                    currentRecent = (SearchQuery) obj;
                }
            }
        }

        // Remove the current recent if we found one that already exists
        if (currentRecent != null) {
            recentSearches.remove(currentRecent);
        }

        // Add at the beginning of the list
        recentSearches.add(0, searchQuery);
    }

    public void registerCallback(ConvoSearchManagerCallback callback) {
        this.callbacks.add(callback);
    }

    public void unregisterCallback(ConvoSearchManagerCallback callback) {
        if (this.callbacks != null) {
            this.callbacks.remove(callback);
        }
    }

    // This is called when we change the users or groups in the db so our data can refresh

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
        // The cache load is retried here because loadSearchesFromCache proceeds only once
        // UserManager and GroupManager report ready; the union is then rebuilt before listeners
        // re-read data.
        loadSearchesFromCache();
        updateShareBaseData();

        for (ConvoSearchManagerCallback callback : this.callbacks) {
            callback.onSearchDataUpdated();
        }
    }

    /**
     * Replaces the union's contents in place, so the list instance the search scan iterates stays
     * the same; the value returned is this field.
     */
    private List<Object> updateShareBaseData() {

        // Update the data
        try {

            shareBaseListLock.lock();

            List<ShareBase> shareBaseList = shareBaseManager.loadBaseSearch();
            List shareBaseListWithRecent = shareBaseManager.loadBaseSearchWithRecent(shareBaseList, true, true);
            if (this.shareBaseList != null) {
                this.shareBaseList.clear();
                this.shareBaseList.addAll(shareBaseListWithRecent);
            } else {
                this.shareBaseList = shareBaseListWithRecent;
            }

        } catch (InterruptedException e) {

        } finally {
            shareBaseListLock.unlock();
        }

        return shareBaseList;
    }

    /**
     * Readiness events need no action here.
     */
    @Override
    public void didReady(ShareBaseManager shareBaseManager) {

    }

    /**
     * Each call also retries the disk cache load. While not searching, it returns the live recents
     * list instead of results.
     */
    public synchronized List<Object> getCurrentSearchedData() {

        loadSearchesFromCache();

        if (!isSearching) {
            return getRecentSearches();
        }

        return currentSearchedData;
    }

    /**
     * Drops the applied query from the recents if it was added there, and forgets it so a later
     * commit does nothing.
     */
    public void removeCurrentRecent() {
        if (recentSearches.contains(currentRecent)) {
            recentSearches.remove(currentRecent);
        }

        currentRecent = null;
    }

    /**
     * currentRecent is set only by performSearch with a SearchQuery. After the commit, both it and
     * currentSearchQuery are cleared, and marking it committed makes getCurrentSearchQuery return
     * a fresh query next. With triggerDataUpdate false, as in destroy, listeners are not notified.
     */
    public void commitCurrentRecent(boolean triggerDataUpdate) {

        if (currentRecent != null) {
            updateRecentWithCurrent(currentRecent);
            currentRecent.setCommitted(true);
            currentRecent = null;
            currentSearchQuery = null;
            if (triggerDataUpdate) {
                for (ConvoSearchManagerCallback callback : callbacks) {
                    callback.onSearchDataUpdated();
                    callback.onSearchQueryCommitted();
                }
            }

        }
    }

    /**
     * Removes every entry equal to the suggestion before inserting it at index 0, so a repeated
     * pick moves to the front instead of appearing twice. A null suggestion does nothing.
     */
    public void commitAutoSearchRecent(boolean triggerDataUpdate, SearchAutoCompleteSuggestion suggestion) {

        if (suggestion != null) {
            Iterator iterator = recentSearches.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                // Remove if already existing
                if (obj.equals(suggestion)) {
                    iterator.remove();
                }
            }
            // Add at top
            recentSearches.add(0,suggestion);

            if (triggerDataUpdate) {
                for (ConvoSearchManagerCallback callback : callbacks) {
                    callback.onSearchDataUpdated();
                    callback.onSearchQueryCommitted();
                }
            }
        }
    }

    /**
     * With clearRecentSearches the disk cache is cleared, and the in-memory list is emptied in
     * searchCacheCleared when the disk manager reports it. Otherwise the pending query is
     * committed without notifying and the recents are saved. Either way, both manager
     * registrations end.
     */
    public void destroy(boolean clearRecentSearches) {
        // Clear search mode
        setSearchModeEnabled(false);

        if (clearRecentSearches) {
            clearRecentSearches();
        } else {
            commitCurrentRecent(false);
            searchDiskManager.saveSearches(getRecentSearches());
        }
        tagManager.unregisterCallback(tagManagerCallback);
        shareBaseManager.unregisterListener(this);
    }

    /**
     * Keeps the recents by saving them.
     */
    public void destroy() {
        destroy(false);
    }

    // Loads searches from our disk manager
    public synchronized void loadSearchesFromCache() {

        // Skipped after a load result has been stored, while the disk manager is already loading,
        // or until both UserManager and GroupManager are ready.
        if (this.recentSearchesFromCaches == null &&
                UserManager.ready &&
                GroupManager.ready &&
                !searchDiskManager.isLoading()) {

            searchDiskManager.loadSearchesFromCache();
        }
    }

    public boolean isSearchModeEnabled() {
        return isSearchModeEnabled;
    }

    public void setSearchModeEnabled(boolean isSearchModeEnabled) {
        this.isSearchModeEnabled = isSearchModeEnabled;
    }


    // SearchDiskManagerCallback implementations

    @Override
    public void searchCacheLoaded(List<Object> recentSearchesFromCaches) {
        // The stored list is kept even when empty, which stops further load attempts.
        this.recentSearchesFromCaches = recentSearchesFromCaches;
        if (this.recentSearchesFromCaches != null &&
                this.recentSearchesFromCaches.size() > 0) {
            // Cached entries are appended after the in-memory ones, then an entry is removed while
            // exactly two equal entries exist. For memory [A] and cache [A, B], the list [A, A, B]
            // loses its first A, leaving [A, B]; the second A then counts once and stays.
            this.recentSearches.addAll(this.recentSearchesFromCaches);

            // Makes sure there arent any duplicates in the list when we add
            Iterator iterator = this.recentSearches.iterator();
            while(iterator.hasNext()) {
                Object obj = iterator.next();

                // should only be in list twice (one in fetched list, and one in manager recentSearches)
                int found = 0;
                for(Object search : this.recentSearches) {
                    // Queries compare by isEqual and suggestions by equals; entries of different
                    // kinds never count as equal.
                    if (search instanceof SearchQuery && obj instanceof SearchQuery) {
                        if (((SearchQuery) search).isEqual((SearchQuery) obj)) {
                            found++;
                        }
                    } else if (search instanceof SearchAutoCompleteSuggestion && obj instanceof SearchAutoCompleteSuggestion) {
                        if (search.equals(obj)) {
                            found++;
                        }
                    }
                }

                if (found == 2) {
                    iterator.remove();
                }
            }

            // Listeners are notified only when the cache held entries.
            for (ConvoSearchManagerCallback callback : callbacks) {
                callback.onSearchDataUpdated();
            }
        }
    }

    @Override
    public void searchCacheCleared() {
        // Resetting the stored cache to null lets loadSearchesFromCache load again.
        this.recentSearchesFromCaches = null;
        this.recentSearches.clear();

        for (ConvoSearchManagerCallback callback : callbacks) {
            callback.onSearchDataUpdated();
        }
    }

    /**
     * Lets the next performSearchAutocomplete with an unchanged key run the local search again
     * instead of re-sending old results.
     */
    public void clearRequestedKey() {
        requestedKey = null;
    }

    /**
     * Builds the chat-opening map from the suggestion's chat message and hands it to
     * ConvoMain.startChatWithSearch; the suggestion's getChatMessage must be non-null.
     */
    public void openSearchedChat(SearchAutoCompleteSuggestion suggestion) {

        HashMap<String, Object> searchResult = new HashMap<>();

        SearchSuggestionChatMessage chatMessage = suggestion.getChatMessage();
        boolean isTextSearch = chatMessage.isTextSearch();

        searchResult.put("chatId", chatMessage.getChatId());
        searchResult.put("isTextSearch", chatMessage.isTextSearch());
        searchResult.put("chatType", chatMessage.getChatType());
        searchResult.put("fromSequenceNumber", chatMessage.getFromSequenceNo());
        searchResult.put("toSequenceNumber", chatMessage.getToSequenceNo());

        // Only care if text search
        if (isTextSearch) {
            // The message id and its sequence number are added only for text searches; the range,
            // word and users are always sent.
            searchResult.put("messageId", chatMessage.getMessageId());
            searchResult.put("messageSeqNum", chatMessage.getSequenceNo());
        }

        searchResult.put("textWord", chatMessage.getTextWord());

        searchResult.put("users", suggestion.getAllUsers());

        ConvoMain.startChatWithSearch(searchResult, true);
    }

    /**
     * Builds the same map as openSearchedChat, but from a chat message and user id list supplied
     * directly.
     */
    public void openHighlightedChat(SearchSuggestionChatMessage searchChatMessage, List<String> allUserIds) {

        HashMap<String, Object> searchResult = new HashMap<>();
        boolean isTextSearch = searchChatMessage.isTextSearch();

        searchResult.put("chatId", searchChatMessage.getChatId());
        searchResult.put("isTextSearch", searchChatMessage.isTextSearch());
        searchResult.put("chatType", searchChatMessage.getChatType());
        searchResult.put("fromSequenceNumber", searchChatMessage.getFromSequenceNo());
        searchResult.put("toSequenceNumber", searchChatMessage.getToSequenceNo());

        // Only care if text search
        if (isTextSearch) {
            searchResult.put("messageId", searchChatMessage.getMessageId());
            searchResult.put("messageSeqNum", searchChatMessage.getSequenceNo());
        }

        searchResult.put("textWord", searchChatMessage.getTextWord());

        searchResult.put("users", allUserIds);

        ConvoMain.startChatWithSearch(searchResult, true);
    }

    /**
     * Builds the same map without starting a chat, for callers that launch it themselves.
     */
    public HashMap<String, Object> getHighlightedChatSearch(SearchSuggestionChatMessage searchChatMessage, List<String> allUserIds) {

        HashMap<String, Object> searchResult = new HashMap<>();
        boolean isTextSearch = searchChatMessage.isTextSearch();

        searchResult.put("chatId", searchChatMessage.getChatId());
        searchResult.put("isTextSearch", searchChatMessage.isTextSearch());
        searchResult.put("chatType", searchChatMessage.getChatType());
        searchResult.put("fromSequenceNumber", searchChatMessage.getFromSequenceNo());
        searchResult.put("toSequenceNumber", searchChatMessage.getToSequenceNo());

        // Only care if text search
        if (isTextSearch) {
            searchResult.put("messageId", searchChatMessage.getMessageId());
            searchResult.put("messageSeqNum", searchChatMessage.getSequenceNo());
        }

        searchResult.put("textWord", searchChatMessage.getTextWord());

        searchResult.put("users", allUserIds);

        return searchResult;
    }

    public void clearRecentSearches() {
        searchDiskManager.clearRecentSearchCache();
    }

    /**
     * Without a UI handler the runnable is dropped, so no results or flag resets are delivered.
     */
    private void runOnUiThread(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    /**
     * True while either the server suggestions or the hashtag tags are still awaited.
     */
    public boolean isLoadingSuggestions() {
        return isLoadingSuggestions|| isLoadingTags;
    }

    public void setLoadingSuggestions(boolean loadSuggestions) {
        this.isLoadingSuggestions = loadSuggestions;
    }

    /**
     * Writes the current recents through the disk manager, the same save destroy performs.
     */
    public void saveRecentSearches() {
        if (searchDiskManager != null) {
            searchDiskManager.saveSearches(getRecentSearches());
        }
    }

    // Private helper methods

    private boolean isDuplicateUser(Object recentSearch, SearchQuery newSearch) {

        // Both queries must have non-null item lists, and only the first item of each is checked.
        // The result is true when both are User objects with equal user ids, so a new search for
        // the same person replaces the older one.
        SearchQuery currentSearchQuery = (SearchQuery)recentSearch;

        if (currentSearchQuery.getSearchQueryItems().size() > 0) {
            if (currentSearchQuery.getSearchQueryItems().get(0).getDataObject() instanceof User) {

                if (newSearch.getSearchQueryItems().size() > 0) {
                    if (newSearch.getSearchQueryItems().get(0).getDataObject() instanceof User) {
                        // Check if User ids are the same

                        String newSearchUserId = ((User)newSearch.getSearchQueryItems().get(0).getDataObject()).getUserId();
                        String currentUserId = ((User)currentSearchQuery.getSearchQueryItems().get(0).getDataObject()).getUserId();

                        // The stored query's user id must be non-null.
                        if (currentUserId.equals(newSearchUserId)) {
                            return true;
                        }

                    }
                }

            }
        }

        return false;
    }
}
