/*
 * Describes one file found by a search. Gson fills the name, type, match flags, total occurrence
 * count, matching name, fragment and the list of matching pages from JSON, while DisplayProperties
 * holds a display title that only client code sets.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchMatchingFile extends ConvoObject {

    /**
     *
     * total word occurences in all file pages of file
     */
    @SerializedName("total_word_occurrences")
    private int totalWordOccurrences;
    /**
     *
     * Name of file
     */
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("is_title_match")
    private boolean isTitleMatch;
    @SerializedName("is_content_match")
    private boolean isContentMatch;
    /**
     * One entry per page with hits; null when the key is absent from the JSON.
     */
    @SerializedName("file_pages")
    private List<SearchMatchingFilePage> filePages;

    @SerializedName("file_matching_name")
    private String fileMatchingName;
    @SerializedName("search_fragment")
    private String searchFragment;

    /**
     * Zero when the JSON lacks the key, since an int cannot be null.
     */
    public int getTotalWordOccurrences() {
        return totalWordOccurrences;
    }

    public void setTotalWordOccurrences(int totalWordOccurrences) {
        this.totalWordOccurrences = totalWordOccurrences;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isTitleMatch() {
        return isTitleMatch;
    }

    public void setTitleMatch(boolean titleMatch) {
        isTitleMatch = titleMatch;
    }

    public boolean isContentMatch() {
        return isContentMatch;
    }

    public void setContentMatch(boolean contentMatch) {
        isContentMatch = contentMatch;
    }

    public List<SearchMatchingFilePage> getFilePages() {
        return filePages;
    }

    public void setFilePages(List<SearchMatchingFilePage> filePages) {
        this.filePages = filePages;
    }

    public String getFileMatchingName() {
        return fileMatchingName;
    }

    public void setFileMatchingName(String fileMatchingName) {
        this.fileMatchingName = fileMatchingName;
    }

    public String getSearchFragment() {
        return searchFragment;
    }

    public void setSearchFragment(String searchFragment) {
        this.searchFragment = searchFragment;
    }

    /**
     * Creates the holder on first call, so callers always get a non-null object; after
     * setDisplayProperties(null) the next call makes a fresh empty one, losing any earlier title.
     */
    public DisplayProperties getDisplayProperties() {

        if(displayProperties == null)
        {
            displayProperties = new DisplayProperties();
        }
        return displayProperties;
    }

    public void setDisplayProperties(DisplayProperties displayProperties) {
        this.displayProperties = displayProperties;
    }

    /**
     * Transient, so Gson neither writes nor reads it; it exists only on the client side and starts
     * null until the getter creates it.
     */
    transient private DisplayProperties displayProperties;

    /**
     * Non-static inner class tied to its enclosing file; the title is a CharSequence so it can
     * carry styled text, not only a plain String.
     */
    public class DisplayProperties
    {
        private CharSequence fileDisplayTitle;

        public CharSequence getFileDisplayTitle() {
            return fileDisplayTitle;
        }

        public void setFileDisplayTitle(CharSequence fileDisplayTitle) {
            this.fileDisplayTitle = fileDisplayTitle;
        }
    }

}
