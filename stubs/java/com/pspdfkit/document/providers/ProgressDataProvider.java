// Stand-in for the PDF SDK's com.pspdfkit.document.providers.ProgressDataProvider: a data provider that reports loading progress.
package com.pspdfkit.document.providers;

import io.reactivex.Flowable;

public interface ProgressDataProvider extends DataProvider {
    Flowable<Double> COMPLETE = Flowable.just(1.0);

    Flowable<Double> observeProgress();
}
