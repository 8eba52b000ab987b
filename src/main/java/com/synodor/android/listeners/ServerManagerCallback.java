/*
 * Single callback a server manager uses to report failed authentication.
 */
package com.synodor.android.listeners;

public interface ServerManagerCallback
{
	void onBadAuth();
}
