/*
 * Runs on the UI thread to show ConvoMain's in-app notification layout with its click listener,
 * then clears the timer flag.
 */
package com.synodor.android;

class InAppNotificationRunnable implements Runnable {
    final InAppNotificationTask task;
    InAppNotificationRunnable(final InAppNotificationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.convoMain.notificationLayout.setOnClickListener(task.convoMain.inAppOnClickListener);
        task.convoMain.notificationLayout.show(true,null);
        task.convoMain.isTimerRunning = false;
    }
}
