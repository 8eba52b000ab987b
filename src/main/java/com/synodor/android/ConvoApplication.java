/*
 * Sets up process-wide services once at start and tracks whether the app is in the foreground.
 * onCreate keeps the first instance for getInstance, restores saved login-failure data into the
 * current login session and starts a background time sync. Process lifecycle events then flip the
 * visibility flag.
 */
package com.synodor.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lyft.kronos.AndroidClockFactory;
import com.lyft.kronos.KronosClock;

public class ConvoApplication extends MultiDexApplication implements DefaultLifecycleObserver {

	/**
	 * Volatile so a read on any thread sees the latest foreground state.
	 */
	private volatile boolean isAppVisible;
	private static ConvoApplication INSTANCE;
	public static KronosClock kronosClock;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("start", "start app");
		if (INSTANCE == null) {
			INSTANCE = this;
		}
		IntercomUtils.initialize(this);
		// Process-level onStart and onStop report the whole app becoming visible or hidden, not a
		// single screen.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		LoginInformation.getCurrentLoginResponse().setLogInFailureData(
				LoginUrlsPrefrence.getLoginFailureData(this));
		Fresco.initialize(this);
		kronosClock = AndroidClockFactory.createKronosClock(this);
		kronosClock.syncInBackground();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static ConvoApplication getInstance() {
		return INSTANCE;
	}

	public boolean isAppVisible() {
		return isAppVisible;
	}

	@Override
	public void onStart(LifecycleOwner owner) {
		isAppVisible = true;
	}

	@Override
	public void onStop(LifecycleOwner owner) {
		isAppVisible = false;
	}
}
