/*
 * Prepares the group map once Google Maps has loaded. It stores the map on the view and centers
 * the camera on the last known location at the default zoom, but only while the web socket has
 * received no responses. It then installs click listeners: a marker tap fills the search field and
 * opens that user's detail card, and a map tap hides the keyboard.
 */
package com.synodor.android.ptcl_group_member_loc

import com.synodor.android.ConvoMain
import com.synodor.android.model.share.user.User
import com.synodor.android.util.MapUtil
import com.synodor.android.util.SoftKeyboard
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker

class MapReadyCallback(
    private val view: GroupMemberFullMapView
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        view.googleMap = googleMap
        // With no last location the camera is left where the map put it.
        if (view.googleMap != null && ConvoMain.context.lastLocation != null) {
            val webSocket = view.webSocketAPI
            // Centering is skipped when webSocketAPI is null or responseCount is above zero.
            if (webSocket != null && webSocket.responseCount == 0) {
                val latLng = LatLng(
                    ConvoMain.context.lastLocation.latitude,
                    ConvoMain.context.lastLocation.longitude
                )
                view.googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng,
                        MapUtil.DEFAULT_ZOOM
                    )
                )
            }
        }
        view.googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {

            override fun onMarkerClick(marker: Marker): Boolean {
                // Each marker's tag must hold a User; a missing or different tag makes the cast
                // fail.
                view.mapGroupUsersSearch.setText((marker.tag as User).displayName)
                view.showUserDetailCard(marker.tag as User)
                val builder = LatLngBounds.Builder()
                builder.include(marker.position)
                // Returning true consumes the tap, so the map's default camera move and info
                // window don't happen.
                return true
            }
        })
        view.googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {

            override fun onMapClick(latLng: LatLng) {
                // Tapping empty map space also clears the search field's focus, so typing stops.
                SoftKeyboard.hideKeyBoard(view.activity, null)
                view.mapGroupUsersSearch.clearFocus()
            }
        })
    }
}
