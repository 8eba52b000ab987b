/*
 * The contract every annotation view on a page fulfils. Apart from the view, the annotation, the
 * ready listener, show and hide, its hooks default to doing nothing, returning false or reporting
 * zero memory, so implementers override only what they need.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationPageItem<T extends Annotation> {

	/**
	 * Called by an item once it can be shown; ViewReadinessTracker registers one of these to learn
	 * when each pending item is ready.
	 */
	interface OnReadyForDisplayListener<T extends Annotation> {
		void onReadyForDisplay(AnnotationPageItem<T> itemView);
	}

	View getView();
	default void transformView(Matrix matrix, float zoom) {}

	void setOnReadyForDisplayListener(OnReadyForDisplayListener<T> listener);
	default boolean onVisibleRectChanged(RectF newRect) {
		return false;
	}

	default boolean shouldHandleZoom(boolean zoomEnabled) {
		return false;
	}

	default void prepare() {}
	void show();
	void hide();

	default boolean isEditing() {
		return false;
	}
	default boolean isLocked() {
		return false;
	}

	default void release() {}


	// --- Annotation ---
	T getAnnotation();
	default int getApproximateMemoryUsage() {
		return 0;
	}

	void setAnnotation(T annotation);

}
