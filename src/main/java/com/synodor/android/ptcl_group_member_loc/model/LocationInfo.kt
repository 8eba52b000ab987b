/*
 * Holds a point-style location: type defaults to "Point" and coordinates keep the list given to
 * the constructor.
 */
package com.synodor.android.ptcl_group_member_loc.model

import java.util.ArrayList

class LocationInfo(coordinates: ArrayList<Double>) {
    var type: String = "Point"
    var coordinates: ArrayList<Double>?


    init {
        this.coordinates = coordinates
    }
}
