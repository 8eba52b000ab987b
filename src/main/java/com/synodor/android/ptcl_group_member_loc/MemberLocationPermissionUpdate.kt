/*
 * Declares one callback, taking a single Int, for implementers to receive.
 */
package com.synodor.android.ptcl_group_member_loc

interface MemberLocationPermissionUpdate {
    fun onDefaultPermissionUpdateForNetwork(bit: Int);  }
