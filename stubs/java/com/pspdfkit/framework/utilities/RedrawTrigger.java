// Stand-in for the PDF SDK's internal RedrawTrigger: a stream of redraw requests.
package com.pspdfkit.framework.utilities;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RedrawTrigger<T> {
    private PublishSubject<T> subject = PublishSubject.create();

    public void emit(T signal) { subject.onNext(signal); }
    public Observable<T> asObservable() { return subject; }

    public void reset() {
        subject.onComplete();
        subject = PublishSubject.create();
    }
}
