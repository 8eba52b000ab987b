/*
 * A strip that shows network and chat-connection status from a broadcast action and an int code.
 * updateConnectivityStatus maps each action and code to a style setter, and every setter calls
 * updateStatusStrip to set text, colors, progress bar and visibility. The three-argument overload
 * shows "connecting" for codes 1 and 2, and when an API load is running during a network loss it
 * switches to "conversations not loaded" one second later through notLoadedTimer.
 * setStyleConnected hides the strip and cancels that timer. A separate path from the speed test
 * shows or hides a slow-connection state.
 */
package com.synodor.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityStatusStrip extends LinearLayout {

	/**
	 * Used for resources and fonts, and cast to Activity in the timer path.
	 */
	private Context context;
	private LinearLayout container;
	private TextView connectivityStatusTextView;
	private ProgressBar connectivityStatusProgressBar;
	/**
	 * The pending one-shot timer, or null; it is read and written only on the UI thread.
	 */
	private Timer notLoadedTimer;



	public ConnectivityStatusStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConnectivityStatusStrip(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true the returned view is this strip, and the ids are found under it.
		View layout = inflater.inflate(R.layout.connectivity_status_bar, this, true);

		container = layout.findViewById(R.id._con_status_container);
		connectivityStatusTextView = layout.findViewById(R.id.chats_connectivity_status_strip);
		// Skipped in layout editor preview.
		if(!isInEditMode())
			setTypeface(FontsUtil.openSansReg);
		connectivityStatusProgressBar= layout.findViewById(R.id.chats_connecting_progress_bar);

	}

	/**
	 * Always applies OpenSansReg from FontsUtil to the status text.
	 */
	public void setTypeface(Typeface typeface) {
		this.connectivityStatusTextView.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansReg));
	}

	/**
	 * action must be non-null. With CONNECTIVITY_ACTION, only TYPE_NOT_CONNECTED shows the strip
	 * and any other code hides it. With the XMPP action, code 2 shows connecting, 1 shows
	 * conversations not loaded and 3 hides the strip; other codes change nothing.
	 */
	public void updateConnectivityStatus(String action, int intExtra) {

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			if (intExtra == NetworkUtil.TYPE_NOT_CONNECTED) {

				setStyleNotConnectedToInternet();
			} else {
				setStyleConnected();
			}

		} else
			if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 2) {
			setStyleConnecting();
		} else
			if(action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 1) {
			setStyleConvNotLoaded();
		} else
			if(action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 3) {
			setStyleConnected();
		}
	}
	/**
	 * Here CONNECTIVITY_ACTION with a connected code does nothing, and codes 1 and 2 both show
	 * connecting.
	 */
	public void updateConnectivityStatus(String action, int intExtra, boolean isLoadingAPI) {
		if(action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 2 ||
				action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 1) {
			setStyleConnecting();
		} else
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && intExtra == NetworkUtil.TYPE_NOT_CONNECTED) {
			setStyleNotConnectedToInternet();

				if(isLoadingAPI){
				// The Timer runs on a background thread, so the update is posted to the UI thread.
				// The cast requires context to be an Activity. Each call replaces any pending Timer.
				cancelNotLoadedTimer();
				final Timer timer = new Timer();
				notLoadedTimer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Ends the timer's thread after its single run.
						timer.cancel();
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A timer that fired just before being replaced or cancelled finds
								// a different field value and does nothing.
								if (notLoadedTimer != timer) return;
								notLoadedTimer = null;
								setStyleConvNotLoaded();
							}
						});
					}
				}, 1000);
			}
		} else
			if(action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED") && intExtra == 3) {
			setStyleConnected();
		}
	}

	/**
	 * Cancelling here keeps a late timer from showing the strip again after connection returns.
	 */
	public void setStyleConnected() {
		cancelNotLoadedTimer();
		this.setVisibility(View.GONE);
	}

	private void cancelNotLoadedTimer() {
		if (notLoadedTimer != null) {
			notLoadedTimer.cancel();
			notLoadedTimer = null;
		}
	}

	public void setStyleNotConnectedToInternet() {
		setStyleNotConnectedToInternet(true);
	}

	/**
	 * With view false the strip is styled but kept hidden.
	 */
	public void setStyleNotConnectedToInternet(boolean view) {

		updateStatusStrip(
				R.string.chats_connectivity_status_not_connected,
				R.color.chats_connectivity_status_not_connected_text,
				R.color.chats_connectivity_status_not_connected_bg,
				false,view);
	}

	public void setStyleConnecting() {
		// -1 means no message; the text is cleared and the progress bar is shown.
		updateStatusStrip(
				-1,
				R.color.chats_connectivity_status_connecting_text,
				R.color.chats_connectivity_status_connecting_bg,
				true);
	}

	public void setStyleConvNotLoaded() {
		updateStatusStrip(
				R.string.chats_connectivity_status_conv_not_loaded,
				R.color.chats_connectivity_status_not_connected_text,
				R.color.chats_connectivity_status_not_connected_bg,
				false);
	}

	/**
	 * This overload always makes the strip visible.
	 */
	public void updateStatusStrip(int text, int textcolor, int bgcolor, boolean showProgress) {
		updateStatusStrip(text, textcolor, bgcolor, showProgress, true);
	}

	public void updateStatusStrip(int text, int textcolor, int bgcolor, boolean showProgress, boolean view) {
		if(view) {
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
		// -1 is the no-text sentinel; any other value must be a string resource id.
		if(text!=-1) connectivityStatusTextView.setText(context.getResources().getString(text));
		else connectivityStatusTextView.setText("");

		connectivityStatusTextView.setTextColor(context.getResources().getColor(textcolor));
		container.setBackgroundColor(context.getResources().getColor(bgcolor));
		connectivityStatusTextView.setVisibility(View.VISIBLE);
		if(showProgress) {
			connectivityStatusProgressBar.setVisibility(View.VISIBLE);
		} else {
			connectivityStatusProgressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Sets the slow-connection colors and text, hides the progress bar and shows the strip.
	 */
	private void showSlowConnection() {
		container.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_slow_internet));
		connectivityStatusTextView.setText(context.getString(R.string.connection_slow));
		connectivityStatusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
		connectivityStatusProgressBar.setVisibility(View.GONE);
		setVisibility(VISIBLE);
	}

	/**
	 * Restores the not-connected colors and text so a later not-connected style starts from them,
	 * then hides the strip.
	 */
	private void hideSlowConnection() {
		container.setBackgroundColor(ContextCompat.getColor(context, R.color.chats_connectivity_status_not_connected_bg));
		connectivityStatusTextView.setText(context.getString(R.string.chats_connectivity_status_not_connected));
		setVisibility(GONE);

	}

    /**
     * Posting to the main looper lets this be called from any thread. Any quality other than POOR
     * hides the strip, whatever status it was showing.
     */
    public void onConnectionQualityChanged(InternetSpeedTestManager.ConnectionQuality connectionQuality, double downloadSpeed) {
        if(connectionQuality.equals(InternetSpeedTestManager.ConnectionQuality.POOR)) {
            new Handler(context.getMainLooper()).post(this::showSlowConnection);
        } else {
            new Handler(context.getMainLooper()).post(this::hideSlowConnection);
        }
    }
}
