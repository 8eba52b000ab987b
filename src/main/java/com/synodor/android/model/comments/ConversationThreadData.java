/*
 * Holds conversations split into thread and non-thread lists, together with the position of the
 * first thread comment.
 */
package com.synodor.android.model.comments;

import java.util.List;

public class ConversationThreadData {

    public List<Conversation> threadConversations;
    public List<Conversation> nonThreadConversations;
    /**
     * The -1 initialiser is always overwritten by the constructor argument.
     */
    public int firstThreadCommentPosition = -1;

    public ConversationThreadData(List<Conversation> threadComments, List<Conversation> nonThreadComments, int firstThreadCommentPosition) {
        threadConversations = threadComments;
        nonThreadConversations = nonThreadComments;
        this.firstThreadCommentPosition = firstThreadCommentPosition;
    }
}
