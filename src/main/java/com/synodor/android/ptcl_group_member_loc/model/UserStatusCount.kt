/*
 * Holds the number of users in each status (on the move, inactive, active), each starting at zero.
 */
package com.synodor.android.ptcl_group_member_loc.model

class UserStatusCount {
    var onthemove: Int = 0
    var inactive: Int = 0
    var active: Int = 0
}
