package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.model.Chat;

import java.util.List;

/**
 * An interface to denote an object that is capable of providing a list of chats.
 */
public interface HasChats {
  /**
   * The returned chats are what lastMessageTimestampOfLastChat refers to.
   */
  List<Chat> getChats();

  /**
   * Returns the timestamp of the last message of the last chat.
   */
  long lastMessageTimestampOfLastChat();
}
