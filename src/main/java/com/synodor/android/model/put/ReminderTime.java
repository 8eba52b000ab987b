package com.synodor.android.model.put;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * The time of day a reminder is set for.
 */
public class ReminderTime extends ConvoObject {
    @SerializedName("hour")
    private int hour;
    @SerializedName("minute")
    private int minute;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
