package com.synodor.android.managers;

import android.os.Handler;

import com.synodor.android.util.Log;

/**
 * 
 * A class to manage Retrying a {@code Runnable job} on failure using an exponential delay.
 * <br><br>
 * We define a Fall-back = 1 second<br>
 * On failure <br>
 * Fall-back = 2 * Fall-back<br>
 * Sleep(Fall-back)<br>
 * <br>
 * if Fall-back >= 5 minutes, then Fall-back = 1 second
 * 
 * <pre>
 * Example use
 * private final FallbackExecutor socketExecutor = new FallbackExecutor(threadPool, new Runnable() {
 *
 * 	{@code @Override}
 * 	public void run() {
 *
 * 	if(socket.isConnected()) {
 * 		socketExecutor.reset();
 * 		// Do something
 * 
 * 	} else {
 * 		socketExecutor.retry();
 * 	}
 * }
 * });
 * </pre>
 */
public class FallbackExecutor {

  private final static String TAG = "FallbackExecutor";
  
  /**
   * Both values are in milliseconds.
   */
  private final long DEFAULT_DELAY = 1000;
  private final long FIVE_MINUTES = 300000;

  /**
   * Doubled before first use, so after construction or reset the first delay is 2000 ms. The
   * sequence is 2, 4, 8 … 256 s; the next doubling, 512 s, is at least five minutes, so the delay
   * drops to 1 s.
   */
  private long fallback = DEFAULT_DELAY;

  private int retryCount;
  private final int totalRetries; // Set to 0 or a negative number for unlimited retries
  private final Handler thread;
  private Runnable job;
  
  /**
   * Create an executor
   * @param thread the thread to execute the job on
   * @param job the job to execute
   */
  public FallbackExecutor(Handler thread, Runnable job) {
    this(thread, 0, job);
  }
  
  /**
   * 
   * @param thread the thread to executer the job on
   * @param totalRetries Set a positive number for the number of retries to attempt, {@code totalRetries > 0};<br> OR <br>Set 0 or a negative number for infinite retries
   * @param job the job to execute
   */
  public FallbackExecutor(Handler thread, int totalRetries, Runnable job) {
    if(thread == null || job == null) {
      throw new NullPointerException(thread == null ? "thread can not be null" : "Runable job can not be null");
    }
    
    this.thread = thread;
    this.totalRetries = totalRetries;
    this.job = job;
    
    this.retryCount = 0;
  }
  
  /**
   * Reset this executor to it's original state
   */
  public void reset() {
    retryCount = 0;
    // Drops any retry still pending on the handler.
    thread.removeCallbacks(job);
    
    fallback = DEFAULT_DELAY;
  }
  
  /**
   * Post retry to the thread. Will be delayed according to the fall-back value
   */
  public void retry() {
    // The check runs before the increment. With totalRetries = 3, calls at counts 0 to 2 pass, so
    // three retries are posted before the limit applies.
    if(totalRetries > 0 && retryCount >= totalRetries) {
      Log.i(TAG, "Retry limit reached");
      return;
    }
    
    retryCount++;
    
    long delay = getFallbackDelay();
    // postDelayed does not cancel earlier posts, so two retry() calls schedule the job twice.
    thread.postDelayed(job, delay);
  }
  
  /**
   * Return the fall-back value.<br>
   * Default is <br>
   * fallback *= 2
   * 
   * if fallback >= 5 min then
   *  fallback = 1 second
   *  
   * @return fall-back delay value
   */
  protected long getFallbackDelay() {
    // Protected so subclasses can supply a different delay schedule.
    fallback = fallback * 2;
    if(fallback >= FIVE_MINUTES) {
      fallback = DEFAULT_DELAY;
    }
    return fallback;
  }
}
