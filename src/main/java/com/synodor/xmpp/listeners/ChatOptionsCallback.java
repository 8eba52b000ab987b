/*
 * Declares the touch and per-message actions a chat message list reports to its host: raw touch
 * events, swipe to reply, highlight, and selecting or unselecting a message for deletion.
 */
package com.synodor.xmpp.listeners;

import android.view.MotionEvent;

import com.synodor.xmpp.chat.model.ChatMessage;

public interface ChatOptionsCallback {
    void onTouch(MotionEvent event);

    void onSwipeForReply(ChatMessage chatMessage, int position);

    /**
     * The argument order differs here: onSwipeForReply takes the message before the position,
     * while this method and the two after it take the position first.
     */
    void onHighlightMessage(int position, ChatMessage chatMessage);

    void onDeleteItmenSelected(int position, ChatMessage chatMessage);

    void onDeleteItmenUnselected(int position, ChatMessage chatMessage);
}
