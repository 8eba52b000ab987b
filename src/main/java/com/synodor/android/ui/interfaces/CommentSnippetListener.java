/*
 * Callback that hands text selected as SnippetData to a listener, together with the current
 * Conversation.
 */
package com.synodor.android.ui.interfaces;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;

public interface CommentSnippetListener {
    void onTextSelectedForNoteSnippet(SnippetData selectedText, Conversation currentConversation);
}
