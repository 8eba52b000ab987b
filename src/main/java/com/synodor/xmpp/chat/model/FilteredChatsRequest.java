package com.synodor.xmpp.chat.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keyword search over chats (feed chat/fetchChatByKeyword, JSON body): one page of size matches
 * from index from, limited to chats with the given users. The answer is a FilteredChatsResponse.
 */
public class FilteredChatsRequest extends ConvoObject {
    @SerializedName("from") private int from;
    @SerializedName("size") private int size;
    @SerializedName("user_ids") private List<String> userIds;
    @SerializedName("keyword") private String searchTerm;

    public FilteredChatsRequest(int from, int size, List<String> userIds, String searchTerm) {
        this.from = from;
        this.size = size;
        this.userIds = userIds;
        this.searchTerm = searchTerm;
    }

    public int getFrom() {
        return from;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
