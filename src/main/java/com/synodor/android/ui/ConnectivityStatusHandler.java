/*
 * Drives a connectivity status strip made of a container, a text view and a progress bar, setting
 * it from a broadcast action and a connection status code. Every style goes through
 * updateStatusStrip, which cancels any pending follow-up, shows the container and applies the
 * string and colours. The connected and not-connected styles start a one-shot Timer for 1000 ms.
 * Its task hops to the UI thread and acts only if its timer is still pendingStatusTimer, so any
 * style set in the meantime replaces the delayed step. The strip starts in the connecting style.
 */
package com.synodor.android.ui;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.R;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityStatusHandler {
    private LinearLayout connectivityStatusContainer;
    private TextView connectivityStatusTextView;
    private ProgressBar connectivityStatusProgressBar;

    private AppCompatActivity activity;

    /**
     * The most recently scheduled follow-up timer, or null. Tasks compare against it by identity
     * to decide whether they still apply.
     */
    private Timer pendingStatusTimer;

    public ConnectivityStatusHandler(AppCompatActivity activity, LinearLayout connectivityStatusContainer,
                                     TextView connectivityStatusTextView, ProgressBar connectivityStatusProgressBar) {
        super();
        this.activity = activity;
        this.connectivityStatusTextView = connectivityStatusTextView;
        // Fonts are initialised before openSansBold is read.
        FontsUtil.initFonts(activity);
        this.connectivityStatusTextView.setTypeface(FontsUtil.openSansBold);
        this.connectivityStatusProgressBar = connectivityStatusProgressBar;
        this.connectivityStatusContainer = connectivityStatusContainer;
        // The strip starts visible in the connecting style, with the progress bar shown.
        setStyleConnecting();
    }

    /**
     * For the XMPP change action, status 2 gives connecting, 1 gives conv-not-loaded and 3 gives
     * connected. CONNECTIVITY_ACTION with TYPE_NOT_CONNECTED gives not-connected, which switches
     * to conv-not-loaded after 1 s. Any other pair leaves the strip unchanged. action must be
     * non-null.
     */
    public void updateConnectivityStatus(String action, int connectionStatus) {
        if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 2) {
            setStyleConnecting();
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && connectionStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
            setStyleNotConnectedToInternet();
        } else if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 1) {
            setStyleConvNotLoaded();
        } else if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 3) {
            setStyleConnected();
        }
    }

    /**
     * Like {@link #updateConnectivityStatus(String, int)}, but an XMPP status of 1 is shown
     * as not connected, and the "conversations not loaded" style follows only when
     * isConvosLoaded is true.
     **/
    public void updateConnectivityStatus(String action, int connectionStatus, boolean isConvosLoaded) {
        if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 2) {
            setStyleConnecting();
        } else if ((action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && connectionStatus == NetworkUtil.TYPE_NOT_CONNECTED) || (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 1)) {
            setStyleNotConnectedToInternet(isConvosLoaded);
        } else if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                && connectionStatus == 3) {
            setStyleConnected();
        }
    }

    /**
     * Shows the connected style, then hides the container after 1000 ms. Each call starts a new
     * Timer, and a style set within that second cancels the hide.
     */
    public void setStyleConnected() {
        updateStatusStrip(R.string.chats_connectivity_status_connected,
                R.color.chats_connectivity_status_connected_text, R.color.chats_connectivity_status_connected_bg,
                false);
        // Worked case: connected is set at 0 ms and connecting at 500 ms. The second
        // updateStatusStrip cancels this timer, so the container is not hidden at 1000 ms.
        final Timer timer = new Timer();
        pendingStatusTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Covers a task that has already fired and is queued on the UI thread when
                        // a newer style is set. Its timer is no longer pending, so it does
                        // nothing.
                        if (timer == pendingStatusTimer) {
                            connectivityStatusContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * When isConvsLaoded is true, the strip switches to the conv-not-loaded style after 1000 ms,
     * unless another style is set within that time. When it is false, the not-connected style
     * stays.
     */
    public void setStyleNotConnectedToInternet(boolean isConvsLaoded) {
        updateStatusStrip(R.string.chats_connectivity_status_not_connected,
                R.color.chats_connectivity_status_not_connected_text,
                R.color.chats_connectivity_status_not_connected_bg, false);
        // Without the flag no timer is started, and the not-connected text stays until another
        // style is set.
        if (isConvsLaoded) {
            final Timer timer = new Timer();
            pendingStatusTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timer == pendingStatusTimer) {
                                setStyleConvNotLoaded();
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Unlike the overload above, this one always switches to the conv-not-loaded style after 1000
     * ms, unless another style is set within that time.
     */
    public void setStyleNotConnectedToInternet() {
        updateStatusStrip(R.string.chats_connectivity_status_not_connected,
                R.color.chats_connectivity_status_not_connected_text,
                R.color.chats_connectivity_status_not_connected_bg, false);
        // Runs unconditionally here, so a CONNECTIVITY_ACTION loss always moves to conv-not-loaded
        // one second later, unless another style is set in that second.
        final Timer timer = new Timer();
        pendingStatusTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer == pendingStatusTimer) {
                            setStyleConvNotLoaded();
                        }
                    }
                });
            }
        }, 1000);
    }

    public void setStyleConnecting() {
        updateStatusStrip(R.string.chats_connectivity_status_connecting,
                R.color.chats_connectivity_status_connecting_text, R.color.chats_connectivity_status_connecting_bg,
                true);
    }

    public void setStyleConvNotLoaded() {
        updateStatusStrip(R.string.chats_connectivity_status_conv_not_loaded,
                R.color.chats_connectivity_status_not_connected_text,
                R.color.chats_connectivity_status_not_connected_bg, false);
    }

    public void updateStatusStrip(int statusStringResourceID, int textColorResourceID, int backgroundColorResourceID,
                                  boolean showProgress) {
        // Cancelling discards the timer's scheduled task. Clearing the field makes queued
        // UI-thread tasks from it fail their identity check.
        if (pendingStatusTimer != null) {
            pendingStatusTimer.cancel();
            pendingStatusTimer = null;
        }
        // Every style makes the container visible, even after hideConnectivityStatus or a
        // connected timeout.
        connectivityStatusContainer.setVisibility(View.VISIBLE);
        connectivityStatusTextView.setText(activity.getResources().getString(statusStringResourceID));
        connectivityStatusTextView.setTextColor(activity.getResources().getColor(textColorResourceID));
        connectivityStatusContainer.setBackgroundColor(activity.getResources().getColor(backgroundColorResourceID)); // background
        // Only the connecting style passes true, so the progress bar shows only while connecting.
        if (showProgress) {
            connectivityStatusProgressBar.setVisibility(View.VISIBLE);
        } else {
            connectivityStatusProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does not clear pendingStatusTimer. A follow-up scheduled within the last second can still
     * apply its style and make the container visible again.
     */
    public void hideConnectivityStatus() {
        connectivityStatusContainer.setVisibility(View.GONE);
    }

}
