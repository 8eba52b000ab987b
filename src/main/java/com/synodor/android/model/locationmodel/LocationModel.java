package com.synodor.android.model.locationmodel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * A place attached to a post: its title and coordinates as text.
 */
public class LocationModel extends ConvoObject {
    @SerializedName("title")
    private String title;
    @SerializedName("lat")
    private String lat;
    @SerializedName("lng")
    private String lng;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /** The coordinates for the map, or null while either is empty or not a number. */
    public LatLng getLocation() {
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
