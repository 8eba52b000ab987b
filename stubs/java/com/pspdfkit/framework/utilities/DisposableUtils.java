// Stand-in for the PDF SDK's internal Rx disposable helpers.
package com.pspdfkit.framework.utilities;

import io.reactivex.disposables.Disposable;

public final class DisposableUtils {
    private DisposableUtils() { }

    /** Disposes and returns null, so a field can be cleared in one step. */
    public static Disposable dispose(Disposable disposable, Runnable onDisposed) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            if (onDisposed != null) onDisposed.run();
        }
        return null;
    }

    public static Disposable replace(Disposable disposable, Disposable replacement) {
        dispose(disposable, null);
        return replacement;
    }

    public static Disposable disposeAndReplace(Disposable disposable, Disposable replacement) { return replace(disposable, replacement); }
}
