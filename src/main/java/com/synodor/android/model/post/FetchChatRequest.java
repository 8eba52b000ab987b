/*
 * Builds a body that Gson serializes with a start index and item count, a flag for including
 * chats, a sort value, summary params, and the chat id and search term passed to the constructor.
 * Setters exist only for the search term, the start index and the include flag. chatId, sortBy and
 * summaryParams keep their constructor or default values, and itemsCount can be changed only by
 * same-package code writing the field directly.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class FetchChatRequest extends PostBase {

    /**
     * Static, so Gson leaves these two zero constants out by default; the instance fields below
     * carry their own zero defaults.
     */
    private static final transient int FROM_INDEX = 0;
    private static final transient int ITEMS_COUNT = 0;

    @SerializedName("fromIndex")
    int fromIndex = 0;

    @SerializedName("itemsCount")
    int itemsCount = 0;

    @SerializedName("includeChats")
    private boolean includeChats = true;

    @SerializedName("summaryParams")
    private String summaryParams = null;

    @SerializedName("sortBy")
    private int sortBy =1;

    @SerializedName("chatId")
    private String chatId;
    @SerializedName("chatSearchTerm")
    private String chatSearchTerm;

    public FetchChatRequest(String chatId, String chatSearchTerm) {
        this.chatId = chatId;
        this.chatSearchTerm = chatSearchTerm;
    }

    public String getChatSearchTerm() {
        return chatSearchTerm;
    }

    public void setChatSearchTerm(String chatSearchTerm) {
        this.chatSearchTerm = chatSearchTerm;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public boolean isIncludeChats() {
        return includeChats;
    }

    public void setIncludeChats(boolean includeChats) {
        this.includeChats = includeChats;
    }
}
