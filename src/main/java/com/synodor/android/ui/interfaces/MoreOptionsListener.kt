/*
 * Callback through which a click on a conversation's more-options control is reported.
 */
package com.synodor.android.ui.interfaces

import com.synodor.android.model.comments.Conversation

interface MoreOptionsListener {
    fun moreOptionsClicked(conversation: Conversation)
}
