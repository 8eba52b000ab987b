/*
 * Callback contract that hands over the conversation a reply action targets.
 */
package com.synodor.android.emailIntegtration.listeners;

import com.synodor.android.model.comments.Conversation;

public interface OnClickReplyEmail {
    public void onClickReplyEmail(Conversation conversation);
}
