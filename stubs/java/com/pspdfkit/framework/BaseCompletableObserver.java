// Stand-in for the PDF SDK's internal BaseCompletableObserver: a CompletableObserver that ignores everything unless overridden.
package com.pspdfkit.framework;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class BaseCompletableObserver implements CompletableObserver {
    @Override public void onSubscribe(Disposable d) { }
    @Override public void onComplete() { }
    @Override public void onError(Throwable e) { }
}
