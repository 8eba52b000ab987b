/*
 * Bundles a PostSearchFilter with its display state: a title hash, a filter string, and flags for
 * search, filtered, chat inclusion and highlighting. Every field is a plain getter/setter pair
 * with no logic linking them, and the booleans start as false.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

public class PostSearchFilterWrapper extends ConvoObject {

    private PostSearchFilter postSearchFilter;

    private String titleStringHash;

    private String searchFilterString;

    private boolean isSearch;

    private boolean isFiltered;

    private boolean includeChats;

    private boolean applyHighlight;

    /**
     * Transient, so Java serialization and Gson's default settings both skip it, and an instance
     * rebuilt that way reads false.
     */
    private transient boolean isGroupEditable = false;

    public PostSearchFilter getPostSearchFilter() {
        return postSearchFilter;
    }

    public void setPostSearchFilter(PostSearchFilter postSearchFilter) {
        this.postSearchFilter = postSearchFilter;
    }

    public String getSearchFilterString() {
        return searchFilterString;
    }

    public void setSearchFilterString(String searchFilterString) {
        this.searchFilterString = searchFilterString;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public boolean isIncludeChats() {
        return includeChats;
    }

    public void setIncludeChats(boolean includeChats) {
        this.includeChats = includeChats;
    }

    public boolean isApplyHighlight() {
        return applyHighlight;
    }

    public void setApplyHighlight(boolean applyHighlight) {
        this.applyHighlight = applyHighlight;
    }

    public boolean isGroupEditable() {
        return isGroupEditable;
    }

    public void setGroupEditable(boolean groupEditable) {
        isGroupEditable = groupEditable;
    }

    public String getTitleStringHash() {
        return titleStringHash;
    }

    public void setTitleStringHash(String titleStringHash) {
        this.titleStringHash = titleStringHash;
    }
}
