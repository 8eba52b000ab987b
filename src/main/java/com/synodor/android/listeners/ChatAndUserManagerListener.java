/*
 * Receives results from a ChatAndUserManager: a failed chat filter, a successful one with the
 * matched list, a string and a count, contact filtering, and user-list refreshes.
 */
package com.synodor.android.listeners;

import com.synodor.android.managers.ChatAndUserManager;
import com.synodor.xmpp.chat.model.ChatSearchData;

import java.util.List;

public interface ChatAndUserManagerListener
{

     void onChatFilterFailed(ChatAndUserManager chatAndUserManager);
     void onChatFiltered(ChatAndUserManager manager, List<ChatSearchData> filteredChatList,String s, int count);
     void onUsersListUpdated();
     void onContactsFiltered(ChatAndUserManager manager);
}
