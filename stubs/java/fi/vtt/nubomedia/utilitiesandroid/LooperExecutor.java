/*
 * Stand-in for fi.vtt.nubomedia.utilitiesandroid.LooperExecutor of the Kurento room client for
 * Android, which is on no Maven registry (README, "Stand-ins"). Runs tasks one at a time, in
 * order, on its own looper thread between requestStart and requestStop.
 */
package fi.vtt.nubomedia.utilitiesandroid;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.Executor;

public class LooperExecutor implements Executor {
    private static final String TAG = "LooperExecutor";
    private HandlerThread thread;
    private Handler handler;

    /** Starts the thread; a second start while running does nothing, one after a stop starts anew. */
    public synchronized void requestStart() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Lets the tasks already queued finish, then ends the thread. */
    public synchronized void requestStop() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized boolean checkOnLooperThread() {
        return thread != null && Thread.currentThread() == thread;
    }

    /**
     * Queues the task; one given while stopped, or after a task's failure ended the thread (as
     * WebRTC's factory does here, with no native library), is dropped, as a dead thread's Handler
     * drops it.
     */
    @Override
    public synchronized void execute(Runnable command) {
        if (handler == null || !thread.isAlive()) {
            Log.w(TAG, "Executor not running: task dropped");
            return;
        }
        handler.post(command);
    }
}
