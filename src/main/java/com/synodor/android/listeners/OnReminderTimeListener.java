/*
 * Delivers the fetched reminder times as a list on success, or reports failure without details.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.put.ReminderTime;

import java.util.ArrayList;

public interface OnReminderTimeListener {
    void onReminderTimeSuccess(ArrayList<ReminderTime> reminderTimeArrayList);
    void onReminderTimeFailure();
}
