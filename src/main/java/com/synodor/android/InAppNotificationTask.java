/*
 * A timer task that, when it fires, posts an InAppNotificationRunnable to ConvoMain's UI thread.
 */
package com.synodor.android;

import java.util.TimerTask;

class InAppNotificationTask extends TimerTask {

    final ConvoMain convoMain;

    InAppNotificationTask(ConvoMain convoMain) {
        super();
        this.convoMain = convoMain;
    }

    @Override
    public void run() {
        convoMain.runOnUiThread(new InAppNotificationRunnable(this));
    }
}
