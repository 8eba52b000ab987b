package com.synodor.android.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.synodor.android.listeners.NetworkConnectivityListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Relays connectivity and bandwidth changes to listeners. Bandwidth reads GOOD until the first
 * speed-test report.
 */
public class NetworkConnectivityManager implements InternetSpeedTestManager.InternetSpeedTestListener {
    private static final String TAG = NetworkConnectivityManager.class.getSimpleName();

    // current Application instance.
    private Context context;

    // any operation listener interested about the network change operations.
    private Set<NetworkConnectivityListener> listeners;
    private InternetSpeedTestManager.ConnectionQuality bandwidthState = InternetSpeedTestManager.ConnectionQuality.GOOD;

    public InternetSpeedTestManager.ConnectionQuality getBandwidthState() {
        return bandwidthState;
    }


    public NetworkConnectivityManager(Context context) {
        this.context = context;
        this.listeners = new HashSet<NetworkConnectivityListener>();
    }

    /**
     * API to tell the current status of connectivity
     * @return This method returns true when you are connected, false if no connection found
     */
    public boolean isConnected()
    {
        // After destroy, context is null, so this reports connected.
        return isNetworkAvailable(this.context);
    }

    /**
     * Broadcast the connection changed to all listeners
     */
    public void connectivityChanged(boolean isConnected)
    {
        // Iterates the live set, so listeners must not register or unregister from inside this
        // callback.
        for (NetworkConnectivityListener listener : listeners)
        {
            listener.connectionStatusChanged(this, isConnected);
        }
    }

    /**
     * register any operation listeners to get notified about the status of operations.
     * @param networkConnectivityListener instance of NetworkConnectivityListener reference
     */
    public synchronized void registerListener(NetworkConnectivityListener networkConnectivityListener)
    {
        // Registering the same listener twice keeps one entry.
        this.listeners.add(networkConnectivityListener);
    }

    /**
     * unregister any operation listener from internal set
     * @param networkConnectivityListener instance of NetworkConnectivityListener
     */
    public synchronized void unregisterListener(NetworkConnectivityListener networkConnectivityListener)
    {
        // After destroy, listeners is null and this does nothing.
        if (this.listeners != null) {
            Iterator<NetworkConnectivityListener> i = this.listeners.iterator();
            while (i.hasNext()) {
                if (i.next().equals(networkConnectivityListener)) {
                    i.remove();
                }
            }
        }
    }

    public void destroy()
    {
        if (this.listeners != null) {
            this.listeners.clear();
        }
        this.listeners = null;
        this.context = null;
    }

    /**
     * helper method to tell the status of internet connectivity at the moment.
     * @param context Activity context to detect
     * @return it returns true when found connected to internet, otherwise it returns false
     */
    public static boolean isNetworkAvailable(Context context) {
        // With no context, the device is reported as connected, not offline.
        if (context != null)
        {
            ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // There is no active network in airplane mode or with no link, and that returns false.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true;
    }

    @Override
    public void onBandwidthStateChange(InternetSpeedTestManager.ConnectionQuality state, long downSpeed) {
        Log.d(TAG, "onBandwidthStateChange: ");
        this.bandwidthState = state;
        // Iterates a copy, so listeners may unregister during the callback.
        ArrayList<NetworkConnectivityListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<NetworkConnectivityListener>(this.listeners);
        }
        for (NetworkConnectivityListener listener :listeners)
        {
            listener.onConnectionQualityChange(state, downSpeed);
        }

    }

    public void refresh()
    {
    }

}
