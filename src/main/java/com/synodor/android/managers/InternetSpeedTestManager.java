/*
 * Measures download bandwidth with SpeedTestSocket on a new thread, sorts the rate into a
 * ConnectionQuality band, and reports it to registered listeners. startInternetSpeedTest allows
 * one test at a time and only while the app's process is in the foreground. It also waits until
 * enough time has passed since the last reported result. The isInProgress flag and
 * lastSuccessTimestamp are shared between the starting thread and the speed-test callbacks, and
 * the listener list is guarded by its own lock.
 */
package com.synodor.android.managers;

import android.app.ActivityManager;
import android.content.Context;

import com.synodor.android.util.NetworkUtil;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InternetSpeedTestManager {
    public interface InternetSpeedTestListener {
        public void onBandwidthStateChange(ConnectionQuality newBandwidthState, long speed);
    }

    ArrayList<InternetSpeedTestListener> listeners = new ArrayList<>();
    private boolean isInProgress = false;
    Context context;

    public enum ConnectionQuality {
        POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
    }
    /**
     * Zero at start, so the first call always passes the time check.
     */
    private long lastSuccessTimestamp = 0 ;

    public InternetSpeedTestManager(Context c) {
        this.context = c;
    }

    public void startInternetSpeedTest(){
        /* Fires speed test only if it was not fired in the last 1 min and it is not already in progress and  application is in foreground*/
        long timeElapsedAfterLastSuccess = Calendar.getInstance().getTimeInMillis() - lastSuccessTimestamp ;
        // toMinutes truncates, so minutes > 1 needs two whole minutes: 119 s gives 1 and is
        // skipped, while 120 s gives 2 and runs.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeElapsedAfterLastSuccess);
        if(!isInProgress && (minutes > 1)  && appInForeground(context)){
            // Set before the thread starts so a second call cannot start a parallel test; both
            // onCompletion and onError clear it.
            isInProgress = true;
            Thread thread = new Thread(() -> {
                SpeedTestSocket speedTestSocket = new SpeedTestSocket();
                speedTestSocket.addSpeedTestListener(iSpeedTestListener);
                speedTestSocket.startDownload("https://speedtest.example/files/testspeed.png");
            });
            thread.start();
        }
    }

    public void addSpeedTestListener(InternetSpeedTestListener l){
        synchronized (listeners) { listeners.add(l); }
    }

    public void removeSpeedTestListener(InternetSpeedTestListener l){
        synchronized (listeners) { listeners.remove(l); }
    }

    /**
     * The copy is taken under the lock, so listeners can be added or removed during callbacks
     * without a ConcurrentModificationException.
     */
    private List<InternetSpeedTestListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * True only when a process with this package's name has foreground importance; a null process
     * list counts as background.
     */
    private boolean appInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if(runningAppProcesses == null) return false;
        for(ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if(runningAppProcess.processName.equals(context.getPackageName()) && runningAppProcess.importance == (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }

    private ISpeedTestListener iSpeedTestListener = new ISpeedTestListener() {

        @Override
        public void onCompletion(final SpeedTestReport report) {
            //  called when download/upload is complete
            isInProgress = false;
            // Bits per second are divided by 1024, and a power of two always gives a terminating
            // decimal, so divide without a scale cannot throw; for example, 512000 bit/s gives
            // 500.
            BigDecimal bd = report.getTransferRateBit().divide(new BigDecimal(1024));
            for(InternetSpeedTestListener listener : snapshotListeners()) {
                // Bands are under 100 POOR, 100 to 199 MODERATE, 200 to 1999 GOOD, and 2000 and up
                // EXCELLENT; longValue drops the fraction, so 500 is GOOD.
                if (bd.longValue() < 100) {
                    listener.onBandwidthStateChange(ConnectionQuality.POOR, bd.longValue());
                    // The timestamp is set inside the loop, so with no listeners it stays
                    // unchanged and the next call is not throttled.
                    lastSuccessTimestamp = Calendar.getInstance().getTimeInMillis();
                } else if (bd.longValue() >= 100 && bd.longValue() < 200) {
                    listener.onBandwidthStateChange(ConnectionQuality.MODERATE, bd.longValue());
                    lastSuccessTimestamp = Calendar.getInstance().getTimeInMillis();
                } else if (bd.longValue() >= 200 && bd.longValue() < 2000) {
                    listener.onBandwidthStateChange(ConnectionQuality.GOOD, bd.longValue());
                    lastSuccessTimestamp = Calendar.getInstance().getTimeInMillis();
                } else if (bd.longValue() >= 2000) {
                    listener.onBandwidthStateChange(ConnectionQuality.EXCELLENT, bd.longValue());
                    lastSuccessTimestamp = Calendar.getInstance().getTimeInMillis();
                }
            }
        }

        @Override
        public void onError(SpeedTestError speedTestError, String errorMessage) {
            // called when a download/upload error occur
            isInProgress = false;
            // With no connection nothing is reported and the timestamp stays as it was, so the
            // test may run again at once.
            if(!NetworkUtil.isConnected(context)) return;
            for(InternetSpeedTestListener listener: snapshotListeners()){
                listener.onBandwidthStateChange(ConnectionQuality.POOR, 0);
            }
            lastSuccessTimestamp = Calendar.getInstance().getTimeInMillis();
        }

        @Override
        public void onProgress(float percent, final SpeedTestReport report) {
            // called to notify download/upload progress
            System.out.println("[PROGRESS] progress : " + percent + "%");
            System.out.println("[PROGRESS] rate in octet/s : " + report.getTransferRateOctet());
            System.out.println("[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
        }

    };
}
