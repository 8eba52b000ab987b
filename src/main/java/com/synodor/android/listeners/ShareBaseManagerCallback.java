/*
 * Callbacks passing the ShareBaseManager itself when it updates and when ready.
 */
package com.synodor.android.listeners;

import com.synodor.android.managers.ShareBaseManager;

public interface ShareBaseManagerCallback
{
	void shareBaseUpdated(ShareBaseManager shareBaseManager);

	void didReady(ShareBaseManager shareBaseManager);
}
