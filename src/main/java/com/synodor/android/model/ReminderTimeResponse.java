/*
 * Gson wrapper for a remindertime JSON array. The list is null when the key is missing, and the
 * getter returns the stored list itself, so changes to it affect this object.
 */
package com.synodor.android.model;

import com.synodor.android.model.put.ReminderTime;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReminderTimeResponse {
    @SerializedName("remindertime")
    ArrayList<ReminderTime> reminderTimes;

    public ArrayList<ReminderTime> getReminderTimes() {
        return reminderTimes;
    }

    public void setReminderTimes(ArrayList<ReminderTime> reminderTimes) {
        this.reminderTimes = reminderTimes;
    }
}
