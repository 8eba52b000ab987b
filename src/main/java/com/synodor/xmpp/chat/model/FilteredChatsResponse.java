/*
 * Gson-mapped response holding the chat messages that match a filter and whether more can be
 * fetched, read from the JSON keys chat_messages and can_fetch_further.
 */
package com.synodor.xmpp.chat.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilteredChatsResponse extends ConvoObject {
    /**
     * If the JSON lacks these keys, Gson leaves the list null and canFetchFurther false.
     */
    @SerializedName("chat_messages") private List<ChatMessageMatch> chatMessageMatches;
    @SerializedName("can_fetch_further") private boolean canFetchFurther;
    
    public List<ChatMessageMatch> getChatMessageMatches() {
        return chatMessageMatches;
    }
    
    public void setChatMessageMatches(List<ChatMessageMatch> chatMessageMatches) {
        this.chatMessageMatches = chatMessageMatches;
    }
    
    public boolean canFetchFurther() {
        return canFetchFurther;
    }
    
    public void setCanFetchFurther(boolean canFetchFurther) {
        this.canFetchFurther = canFetchFurther;
    }
    
}
