/*
 * Asks for autocomplete suggestions for a keyword, with an optional PostSearchFilter, a start
 * index and count for paging, and a chat-inclusion flag. The defaults are start 0, count 10 and
 * includeChats true.
 */
package com.synodor.android.model.post;

public class SearchAutoCompleteRequest extends PostBase {

    /**
     * Static, so these defaults belong to the class and are never serialized as instance fields.
     */
    private static final transient int FROM_INDEX = 0;
    private static final transient int MAX_SUGGESTION_COUNT = 10;
    /**
     * Public flags that this class never sets, left for callers to mark when the tag and
     * suggestion responses arrive.
     */
    public boolean tagsResponseRecieved = false;
    public boolean suggestionsResponseRecieved = false;
    int fromIndex = FROM_INDEX;
    int suggestionsCount = MAX_SUGGESTION_COUNT;
    PostSearchFilter filter;
    private String keyword;
    private boolean includeChats = true;

    public SearchAutoCompleteRequest() {
        this.fromIndex = FROM_INDEX;
        setSuggestionsCount(MAX_SUGGESTION_COUNT);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Calls this() first, which applies the defaults, and then overwrites both values. For
     * example, (20, 5) gives fromIndex 20 and suggestionsCount 5.
     */
    public SearchAutoCompleteRequest(int fromIndex, int suggestionsCount) {
        this();
        this.fromIndex = fromIndex;
        setSuggestionsCount(suggestionsCount);
    }

    public PostSearchFilter getFilter() {
        return filter;
    }

    public void setFilter(PostSearchFilter filter) {
        this.filter = filter;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public int getSuggestionsCount() {
        return suggestionsCount;
    }

    public void setSuggestionsCount(int suggestionsCount) {
        this.suggestionsCount = suggestionsCount;
    }

    public boolean isIncludeChats() {
        return includeChats;
    }

    public void setIncludeChats(boolean includeChats) {
        this.includeChats = includeChats;
    }
}
