/*
 * A single callback that passes the ChatFilesManager, the file message whose upload progress
 * changed, and the chat that message belongs to.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.manager.ChatFilesManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

public interface ChatFilesManagerDelegate {
    void chatFileManagerChangedUploadProgressForFileMessage(
            ChatFilesManager chatFileManager, ChatMessage fileMessage, Chat chat);
}
