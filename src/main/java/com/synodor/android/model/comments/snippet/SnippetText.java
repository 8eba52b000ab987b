package com.synodor.android.model.comments.snippet;

import com.google.gson.annotations.SerializedName;

/**
 * A text range selected in a note or document. SnippetTextDeserializer reads it from JSON.
 */
public class SnippetText extends SnippetBase {
    @SerializedName("source")
    private String source;
    @SerializedName("snippetId")
    private String snippetId;
    @SerializedName("fileId")
    private String fileId;
    @SerializedName("text")
    private String text;
    @SerializedName("textStartIndex")
    private int textStartIndex;
    @SerializedName("textEndIndex")
    private int textEndIndex;
    @SerializedName("beginIndex")
    private int beginIndex;
    @SerializedName("endIndex")
    private int endIndex;
    @SerializedName("pageNo")
    private int pageNo;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** A snippet selected in a comment carries the source "comment". */
    public boolean isFromComments() {
        return "comment".equals(source);
    }

    public String getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(String snippetId) {
        this.snippetId = snippetId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextStartIndex() {
        return textStartIndex;
    }

    public void setTextStartIndex(int textStartIndex) {
        this.textStartIndex = textStartIndex;
    }

    public int getTextEndIndex() {
        return textEndIndex;
    }

    public void setTextEndIndex(int textEndIndex) {
        this.textEndIndex = textEndIndex;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
