// Stand-in for the PDF SDK's internal thread and executor helpers.
package com.pspdfkit.framework.utilities;

import android.os.Looper;

import com.pspdfkit.framework.RenderExecutor;

public final class ThreadUtils {
    private ThreadUtils() { }

    public static boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }

    public static void ensureMainThread(String message) {
        if (!isMainThread()) throw new IllegalStateException(message);
    }

    public static RenderExecutor createExecutor(String name, int threads) { return new RenderExecutor(name, threads); }
}
