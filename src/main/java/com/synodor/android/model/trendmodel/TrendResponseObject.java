package com.synodor.android.model.trendmodel;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One trending hashtag: its name, how often it is used (tf) and by whom.
 */
public class TrendResponseObject extends ConvoObject {
    @SerializedName("name")
    private String name;
    @SerializedName("tf")
    private int tf;
    @SerializedName("users")
    private String users;

    public TrendResponseObject(String name, int tf, String users) {
        this.name = name;
        this.tf = tf;
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTf() {
        return tf;
    }

    public void setTf(int tf) {
        this.tf = tf;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
