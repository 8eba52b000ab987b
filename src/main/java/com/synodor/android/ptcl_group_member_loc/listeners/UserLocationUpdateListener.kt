/*
 * Callback contract for live location updates, where each update carries a MapViewData and
 * separate methods report close, failure, connection errors and disconnects.
 */
package com.synodor.android.ptcl_group_member_loc.listeners

import com.synodor.android.ptcl_group_member_loc.model.MapViewData

interface UserLocationUpdateListener {
    fun onUpdatedResponse(mapViewData: MapViewData)
    fun onConnectionClose()
    fun onFailure(message: String)
    fun onConnectionError(error: Exception?)
    fun onConnectionDisconnect()
}
