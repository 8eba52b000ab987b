/*
 * Tracks annotation items that are not yet displayable and fires a one-shot callback once every
 * one has reported ready. Items must all be added before callOnAllViewsReady; adding while a
 * callback is waiting throws. Once the callback fires it is cleared, so a new round of adds may
 * begin. For example, adding two items, one becoming ready, then registering the listener waits;
 * the second becoming ready fires it.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ViewReadinessTracker {

	public interface OnAllViewsReadyListener {
		void onAllViewsReady();
	}

	private final Set<AnnotationPageItem> pendingViews = Collections.synchronizedSet(new HashSet<AnnotationPageItem>());
	private OnAllViewsReadyListener readyCallback;

	public final <T extends Annotation> void addPendingView(final AnnotationPageItem<T> itemView) {
		if (readyCallback != null) {
			throw new IllegalStateException("Calling add() not allowed after callOnReady().");
		}

		pendingViews.add(itemView);
		// Replaces any ready listener the item already had.
		itemView.setOnReadyForDisplayListener(new AnnotationPageItem.OnReadyForDisplayListener<T>() {
			@Override
			public void onReadyForDisplay(AnnotationPageItem<T> itemView) {
				onViewReady(itemView);
			}
		});
	}

	private void onViewReady(final AnnotationPageItem itemView) {
		// Removing first lets the last item's report empty the set; reports arriving before a
		// listener is registered only shrink the set.
		pendingViews.remove(itemView);

		if (readyCallback == null) {
			return;
		}

		if (pendingViews.isEmpty()) {
			readyCallback.onAllViewsReady();
			// Cleared so the listener runs once; later reports are ignored.
			readyCallback = null;
		}
	}

	/**
	 * Fires at once when nothing is pending, including when no item was ever added.
	 */
	public final void callOnAllViewsReady(OnAllViewsReadyListener listener) {
		readyCallback = listener;
		if (pendingViews.isEmpty()) {
			readyCallback.onAllViewsReady();
			readyCallback = null;
		}
	}

}
