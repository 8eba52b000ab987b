package com.synodor.android.util;

import android.app.Activity;

import com.synodor.android.ui.chat.ChatWindowAdapter;
import com.synodor.android.ui.chat.ChatWindowRecyclerAdapter;

/**
 * Hides the message timestamps of the chat window again when it runs.
 */
public class TimerTask extends java.util.TimerTask {

    private final ChatWindowRecyclerAdapter adapter;
    private final Activity activity;

    public TimerTask(ChatWindowRecyclerAdapter adapter, Activity activity) {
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
            ChatWindowRecyclerAdapter.showMessageTimeStamp = false;
            adapter.notifyDataSetChanged();
        });
    }
}
