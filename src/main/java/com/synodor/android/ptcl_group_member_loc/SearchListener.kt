/*
 * Handles ClearableEditText callbacks: clearing the text sends an event through
 * MixPanelEventSender, and the pre-IME back callback does nothing.
 */
package com.synodor.android.ptcl_group_member_loc

import com.synodor.android.ui.widget.ClearableEditText
import com.synodor.android.util.MixPanelEventSender

class SearchListener : ClearableEditText.Listener {

    override fun onPreImeBack() {
    }

    override fun didClearText() {
        MixPanelEventSender.sendClearChatsSearch()
    }
}
