/*
 * Single-method callback that receives a reminder type string on a set click.
 */
package com.synodor.android.ui.interfaces;

public interface OnReminderListener {
    void onClickSet(String reminderType);
}
