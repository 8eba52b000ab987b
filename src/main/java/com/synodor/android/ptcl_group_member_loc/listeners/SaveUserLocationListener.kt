/*
 * Callback contract for the result of saving a user's location: success delivers a MapViewData,
 * failure an error string.
 */
package com.synodor.android.ptcl_group_member_loc.listeners

import com.synodor.android.ptcl_group_member_loc.model.MapViewData

interface SaveUserLocationListener {
    fun onSaveLocationSuccess(mapViewData: MapViewData)
    fun onSaveLocationFailure(error: String)
}
