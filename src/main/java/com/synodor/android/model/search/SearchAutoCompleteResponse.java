/*
 * One page of autocomplete search results: the list of suggestions plus flags saying whether more
 * can be fetched and whether suggestions exist. Gson fills these from the camel-case keys named in
 * the annotations.
 */
package com.synodor.android.model.search;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchAutoCompleteResponse extends ConvoObject {
    @SerializedName("canFetchFurther")
    boolean canFetchFurther;
    @SerializedName("suggestionAvailable")
    boolean suggestionAvailable;
    @SerializedName("suggestions")
    List<SearchAutoCompleteSuggestion> suggestions;

    /**
     * Both flags start true, so a payload that lacks canFetchFurther or suggestionAvailable leaves
     * them true; suggestions stays null when absent.
     */
    public SearchAutoCompleteResponse() {
        canFetchFurther = true;
        suggestionAvailable = true;
    }

    public boolean isCanFetchFurther() {
        return canFetchFurther;
    }

    public void setCanFetchFurther(boolean canFetchFurther) {
        this.canFetchFurther = canFetchFurther;
    }

    public boolean isSuggestionAvailable() {
        return suggestionAvailable;
    }

    public void setSuggestionAvailable(boolean suggestionAvailable) {
        this.suggestionAvailable = suggestionAvailable;
    }

    public List<SearchAutoCompleteSuggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<SearchAutoCompleteSuggestion> suggestions) {
        this.suggestions = suggestions;
    }
}
