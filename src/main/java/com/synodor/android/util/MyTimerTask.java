package com.synodor.android.util;

import android.app.Activity;

import com.synodor.android.ui.chat.ChatWindowAdapter;

/**
 * Hides the message timestamps of the list chat window again when it runs.
 */
public class MyTimerTask extends java.util.TimerTask {

    private final ChatWindowAdapter adapter;
    private final Activity activity;

    public MyTimerTask(ChatWindowAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            ChatWindowAdapter.showMessageTimeStamp = false;
            adapter.notifyDataSetChanged();
        });
    }
}
