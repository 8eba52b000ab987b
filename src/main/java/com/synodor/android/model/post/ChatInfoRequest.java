package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks the feed server (chat/fetchForParticipants) for an existing chat with exactly these users;
 * the answer is a ChatInfoResponse.
 */
public class ChatInfoRequest extends ConvoObject {
    @SerializedName("user_ids")
    private List<String> userIds;

    public ChatInfoRequest(List<String> userIds) {
        this.userIds = userIds;
    }
}
