/*
 * ShareBase for a call participant with no known user, identified only by guestId.
 */
package com.synodor.android.native_call.models

import com.synodor.android.model.share.ShareBase

data class CallGuestShareBase(
    val guestId: String
) : ShareBase() {

    override fun getUniqueId(): String {
        return guestId
    }

    init {
        // Uses the last two characters of guestId, so "ab12" gives "Guest-12". An id shorter than
        // two characters makes substring throw.
        name = "Guest-${guestId.substring(guestId.length - 2)}"
    }
}
