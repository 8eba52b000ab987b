/*
 * Holds a list of users with their status counts, and both stay null until assigned.
 */
package com.synodor.android.ptcl_group_member_loc.model

import com.synodor.android.model.base.ConvoObject
import com.synodor.android.model.share.user.User

class MapViewData : ConvoObject() {
    var users: List<User>? = null
    var counts: UserStatusCount? = null
}
