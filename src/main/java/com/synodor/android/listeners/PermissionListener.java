/*
 * Receives the outcome of a runtime permission request for forwarding.
 */
package com.synodor.android.listeners;

public interface PermissionListener
{
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
