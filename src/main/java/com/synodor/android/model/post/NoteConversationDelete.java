/*
 * Adds a conversation uid to the DeleteBase parameters, putting it under the camel-case key
 * conversationUid only when it is non-empty.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class NoteConversationDelete extends DeleteBase {

    @SerializedName("conversationUid")
    private String conversationUid = "";


    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Each super call builds a new map, so adding to it touches no shared state.
        Map<String, String> super_map = super.getHashMap();

        if (conversationUid != null && !conversationUid.isEmpty())
            super_map.put("conversationUid", conversationUid);

        return super_map;
    }
}
