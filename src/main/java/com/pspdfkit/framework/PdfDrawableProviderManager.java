/*
 * Keeps the registered drawable providers and exposes them as observables that re-emit whenever
 * the provider list reports a change. Each change pushes an empty marker into a behavior
 * processor. Subscribers map every marker to a fresh snapshot of the providers, either all of them
 * or only those for one page, read at the time the marker is handled.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.utilities.ListenerList;
import com.pspdfkit.framework.utilities.Preconditions;
import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PdfDrawableProviderManager implements PdfDrawableManager {

    /**
     * Starts with a marker, so every new subscriber receives the current providers at once, before
     * any change.
     */
    private BehaviorProcessor<ProviderChange> stateSubject = BehaviorProcessor.createDefault(new ProviderChange());

    /**
     * Hands onProvidersChanged to the list as its change callback.
     */
    private final ListenerList<PdfDrawableProvider> providers = new ListenerList<>(this::onProvidersChanged);

    private Scheduler scheduler;

    /** Initialize. */
    public PdfDrawableProviderManager() {
        this(Schedulers.computation());
    }

    /** Initialize. */
    private PdfDrawableProviderManager(@NonNull final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    private void onProvidersChanged(@NonNull final ListenerList<PdfDrawableProvider> providersList) {
        stateSubject.onNext(new ProviderChange());
    }

    @Override
    public void addDrawableProvider(@NonNull PdfDrawableProvider drawableProvider) {
        Preconditions.checkNotNull(drawableProvider, "drawableProvider");
        providers.add(drawableProvider);
    }

    @Override
    public void removeDrawableProvider(@NonNull PdfDrawableProvider drawableProvider) {
        Preconditions.checkNotNull(drawableProvider, "drawableProvider");
        providers.remove(drawableProvider);
    }

    @NonNull
    public Observable<List<PdfDrawableProvider>> getProvidersForPage(int pageIndex) {
        // Each marker maps to the page's providers; subscription work runs on the scheduler, which
        // is the computation scheduler for the public constructor.
        return stateSubject.toObservable()
                .map(providerChange -> filterProvidersForPage(pageIndex, providerChange))
                .subscribeOn(scheduler);
    }

    @NonNull
    public Observable<List<PdfDrawableProvider>> getProviders() {
        return stateSubject.toObservable()
                .map(this::collectProviders)
                .subscribeOn(scheduler);
    }

    @NonNull
    private List<PdfDrawableProvider> collectProviders(@NonNull final ProviderChange providerChange) throws Exception {
        // Copies into a new list so subscribers do not hold the live provider collection.
        return new ArrayList<>(providers.getItems());
    }

    @NonNull
    private List<PdfDrawableProvider> filterProvidersForPage(final int pageIndex, @NonNull final ProviderChange providerChange) throws Exception {
        final List<PdfDrawableProvider> result = new ArrayList<>();

        for (final PdfDrawableProvider pdfDrawableProvider : providers) {
            final Set<Integer> filteredPages = pdfDrawableProvider.getFilteredPages();
            // The sentinel is compared by identity: a provider returning it is kept for every
            // page, while any other set, even an empty one, must contain the index.
            if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(pageIndex)) {
                result.add(pdfDrawableProvider);
            }
        }

        return result;
    }
}
