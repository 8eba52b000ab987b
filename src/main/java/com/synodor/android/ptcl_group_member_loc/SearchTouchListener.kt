/*
 * Singleton touch listener that sends a search event on each finger lift; returning false lets the
 * view still handle the touch.
 */
package com.synodor.android.ptcl_group_member_loc

import android.view.MotionEvent
import android.view.View
import com.synodor.android.util.MixPanelEventSender

object SearchTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event throws here.
        if (event!!.action == MotionEvent.ACTION_UP) {
            MixPanelEventSender.sendSearchForChatsEvent()
        }
        return false
    }
}
