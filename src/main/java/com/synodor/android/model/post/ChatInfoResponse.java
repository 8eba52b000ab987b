/*
 * Holds a reply whose JSON field "matched" Gson binds to a ChatMessageMatch, which getMatched
 * hands back.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.xmpp.chat.model.ChatMessageMatch;
import com.google.gson.annotations.SerializedName;

public class ChatInfoResponse extends ConvoObject {

    @SerializedName("matched")
    public ChatMessageMatch matched;

    public ChatMessageMatch getMatched() {
        return matched;
    }
}
