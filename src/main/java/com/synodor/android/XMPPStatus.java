/*
 * Relays XMPP connection changes to registered listeners on the main thread. Status codes arrive
 * through statusChanged. The listener set is changed and iterated on the main thread, either
 * directly when already there or through a posted runnable.
 */
package com.synodor.android;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class XMPPStatus {
	
	public interface XMPPStatusChangeListener {
			
			void xmppConnected(XMPPStatus xmppStatus);
			void xmppDisconnected(XMPPStatus xmppStatus);
	}

	/**
	 * A HashSet, so adding the same listener twice registers it once, and the call order is
	 * unspecified.
	 */
	private Set<XMPPStatusChangeListener> listeners = new HashSet<>();
	
	private int status = 7;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public void addListener(final XMPPStatusChangeListener listener) {

		if(isMainLooper()) {

			listeners.add(listener);
		}
		else {

			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					listeners.add(listener);
				}
			});
		}
	}

	private boolean isMainLooper() {

		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void removeListener(final XMPPStatusChangeListener listener) {

		// Removal is always posted, even from the main thread, so it never changes the set while a
		// dispatch loop is iterating over it. A dispatch that is already running still reaches the
		// listener.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				listeners.remove(listener);
			}
		});
	}

	void statusChanged(final int status)
	{
		// only 1 (disconnected) and 3 (connected) are reported to listeners
		if(status != 1 && status != 3)
		{
			return;
		}
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				if(status == 1)
				{
					for (XMPPStatusChangeListener listener : listeners) {
						
							listener.xmppDisconnected(XMPPStatus.this);
					}
				}
				else if(status == 3)
				{
					for (XMPPStatusChangeListener listener : listeners) {
						
							listener.xmppConnected(XMPPStatus.this);
					}
				}
				
			}
		};

		// Dispatch runs at once on the main thread and is queued there from any other thread.
		if(isMainLooper()) {

			runnable.run();
		}
		else {

			mainHandler.post(runnable);
		}
	}

	public void destroy(){

		listeners.clear();
	}
}
