/*
 * Asks the implementer to close its audio activity for the given chat.
 */
package com.synodor.android.listeners;

import com.synodor.xmpp.chat.model.Chat;

public interface AudioCallInterface
{
     public void closeAudioActivity(Chat chat);
}
