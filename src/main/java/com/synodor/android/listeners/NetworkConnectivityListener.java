/*
 * Receives connectivity changes from a NetworkConnectivityManager with a connected flag, and
 * connection-quality changes with a measured speed in kilobits per second.
 */
package com.synodor.android.listeners;

import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;

public interface NetworkConnectivityListener
{
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean isConnected);
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speedInKbps);
}
