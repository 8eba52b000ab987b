/*
 * Saves and reads key-value pairs in the app's private SharedPreferences file named after the
 * package, which is opened on first use. Writes use apply, so the disk write finishes in the
 * background. One load variant runs on the given handler and calls back only when the key exists.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.synodor.android.util.Log;

public class SessionDiskManager {
	final String LOG_TAG = getClass().getName();

    SharedPreferences mSharedPreferences = null;
    private Context context = null;

    public interface SessionDiskManagerCallback
    {
        public void sessionValueLoaded(String value);
    }

    private Handler handler;

    public SessionDiskManager(Context context, Handler ioAsyncHandler)
    {
        this.context = context;
        handler = ioAsyncHandler;
    }

    /**
     * Needs a non-null context; otherwise mSharedPreferences stays null and every method except
     * remove throws.
     */
    private void init()
    {
        if(mSharedPreferences == null)
        {
            if(context != null)
            {
                mSharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
            }
        }
    }

    private void commit()
    {
        mSharedPreferences.edit().apply();
    }

    public void save(String key, String value)
    {
        init();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
		Log.d(LOG_TAG, "saving key=" + key + " value= " + value);
        editor.putString(key, value);
        editor.apply();
    }
    
    public void save(String key, boolean value)
    {
        init();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
		Log.d(LOG_TAG, "saving key=" + key + " value= " + value);
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    public void save(String key, int value)
    {
        init();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
		Log.d(LOG_TAG, "saving key=" + key + " value= " + value);
        editor.putInt(key, value);
        editor.apply();
    }
    
    public void save(String key, long value)
    {
        init();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
		Log.d(LOG_TAG, "saving key=" + key + " value= " + value);
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public int getInt(String key)
	{
		init();
		return mSharedPreferences.getInt(key, 0);
	}
    
    public long getLong(String key)
    {
        init();
        return mSharedPreferences.getLong(key, 0);
    }

	/**
	 * The callback runs on the handler's thread and is skipped when the key is absent, so callers
	 * must not wait on it.
	 */
	public void load(final String key, final SessionDiskManagerCallback callback)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				init();
				if(mSharedPreferences.contains(key))
				{
					String result = mSharedPreferences.getString(key, null);
					Log.d(LOG_TAG, "loading key=" + key + " value= " + result);
					callback.sessionValueLoaded(result);
				}
			}
		});
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String load(String key)
    {
        init();
        return mSharedPreferences.getString(key, null);
    }

    public boolean loadBoolean(String key)
    {
        init();
        // A missing key reads as true, not false.
        boolean result = mSharedPreferences.getBoolean(key, true);
		Log.d(LOG_TAG, "loading key=" + key + " value= " + result);
        return result;
    }

	public void remove(String key)
	{
		init();
		// Checked after init, so a null context makes removal a no-op rather than a crash.
		if(mSharedPreferences != null)
		{
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			Log.d(LOG_TAG, "removing key=" + key);
			editor.remove(key);
			editor.apply();
		}
	}
}
