/*
 * A Gson model for one chat's match results: JSON "chat_id" fills chatId and "chatResults" fills
 * the list of Match entries.
 */
package com.synodor.xmpp.chat.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMatches extends ConvoObject {
    @SerializedName("chat_id")
    public String chatId;

    @SerializedName("chatResults")
    public List<Match> matches;
}
