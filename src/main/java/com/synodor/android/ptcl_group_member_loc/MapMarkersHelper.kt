/*
 * Places one map marker per active user whose location string is set, and pushes later location
 * and status changes into those markers. The constructor asks the MapView for its map
 * asynchronously; once it is ready, each user's JSON location is parsed, a marker is added, and a
 * MapUserMarker wrapping it is stored in mapUserMarkers. updateMarkersData then finds the stored
 * wrapper by user id and sets its LiveData fields, whose observers in MapUserMarker move or redraw
 * the marker. Updates that arrive before the map callback has run find an empty list and change
 * nothing.
 */
package com.synodor.android.ptcl_group_member_loc

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.synodor.android.model.share.user.User
import com.synodor.android.ptcl_group_member_loc.model.LocationInfo
import com.synodor.android.ptcl_group_member_loc.model.MapViewData
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

class MapMarkersHelper(
    private val context: Context,
    private val googleMapView: MapView,
    activeUserList: ArrayList<User>?,
    var webSocketAPI: WebSocketAPI,
    selectedUser: User?
) {
    /**
     * Filled only inside the map-ready callback, in the order of activeUserList; updateMarkersData
     * searches it linearly.
     */
    val mapUserMarkers = arrayListOf<MapUserMarker>()
    /**
     * Used as each marker's z-index and passed to MapUserMarker, then incremented, so later users
     * draw above earlier ones: the first marker gets 0, the second 1.
     */
    var count = 0

    init {

        googleMapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {

                val builder = LatLngBounds.Builder()
                googleMap.clear()
                activeUserList?.forEach {
                    val user = it
                    val postion = MutableLiveData<LatLng>()
                    if (user.locationStr != null) {
                        val locationInfo = Gson().fromJson<LocationInfo>(
                            user.locationStr,
                            LocationInfo::class.java
                        )
                        // The first array element becomes latitude and the second longitude; a
                        // parsed location with null coordinates throws here.
                        postion.value =
                            LatLng(locationInfo.coordinates!![0], locationInfo.coordinates!![1])
                        val marker = googleMap.addMarker(
                            MarkerOptions().position(
                                postion.value!!
                            ).zIndex(
                                count.toFloat()
                            )
                        )

                        mapUserMarkers.add(
                            MapUserMarker(
                                user,
                                marker,
                                postion,
                                context,
                                user.userIdMap == selectedUser?.userIdMap,
                                count++
                            )
                        )

                        // Bounds are rebuilt after every added marker from all markers so far, so
                        // with three users the camera may be fitted three times, the last time
                        // around all three.
                        mapUserMarkers.forEach { mapUserMarker ->
                            builder.include(mapUserMarker.position.value!!)
                        }
                        val bounds = builder.build()
                        // 220 is the pixel padding kept between the bounds and the map edge.
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 220)
                        // In full map view the camera is only fitted on the first response
                        if (webSocketAPI.isFullMapView && webSocketAPI.responseCount == 1) {
                            try {
                                googleMap.moveCamera(cu)
                                googleMap.animateCamera(cu)

                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } else if (!webSocketAPI.isFullMapView) {
                            try {
                                googleMap.moveCamera(cu)
                                googleMap.animateCamera(cu)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        })
    }

    fun updateMarkersData(mapViewData: MapViewData) {
        mapViewData.users?.forEach {
            // An incoming user matches when either its userId or its userIdMap equals the stored
            // userIdMap; unmatched users get no new marker.
            val mapUserMarker =
                mapUserMarkers.firstOrNull { mapUserMarker -> mapUserMarker.user.userIdMap == it.userId || mapUserMarker.user.userIdMap == it.userIdMap }
            if (mapUserMarker != null) {
                if (it.locationStr != null &&
                    it.coordinates != mapUserMarker.user.coordinates
                ) {
                    val locationInfo = Gson().fromJson<LocationInfo>(
                        it.locationStr,
                        LocationInfo::class.java
                    )
                    // LiveData setValue must run on the main thread; the observer in MapUserMarker
                    // moves the marker and writes these coordinates onto the stored user, which
                    // the comparison above reads next time.
                    mapUserMarker.position.value =
                        LatLng(locationInfo.coordinates!![0], locationInfo.coordinates!![1])
                }
                if (it.status != null && it.status != mapUserMarker.user.status) {
                    mapUserMarker.userStatus.value = it.status
                }
            }
        }
    }
}
