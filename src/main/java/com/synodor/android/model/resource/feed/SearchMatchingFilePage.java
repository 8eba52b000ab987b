/*
 * One page of a searched file that holds matches, as read by Gson: page number, count of the word
 * on that page, owning file id, name and type, and a text fragment.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class SearchMatchingFilePage extends ConvoObject {

    /**
     *
     * Page no
     */
    @SerializedName("page_no")
    private String pageNo;
    /**
     *
     * word occurences in one file page
     */
    @SerializedName("word_occurence")
    private int wordOccurence;

    @SerializedName("file_id")
    private String fileId;
    @SerializedName("file_name")
    private String fileName;
    /**
     * The key is camelCase fileType, unlike the snake_case keys around it, so JSON sending
     * file_type would leave this null.
     */
    @SerializedName("fileType")
    private String fileType;

    @SerializedName("search_fragment")
    private String searchFragment;

    public String getSearchFragment() {
        return searchFragment;
    }

    public void setSearchFragment(String searchFragment) {
        this.searchFragment = searchFragment;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public int getWordOccurence() {
        return wordOccurence;
    }

    public void setWordOccurence(int wordOccurence) {
        this.wordOccurence = wordOccurence;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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
}
