package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

/**
 * Provides and takes back the views for annotations.
 */
public interface AnnotationViewFactory {

	AnnotationPageItem getViewForAnnotation(Annotation annotation);

	void addView(AnnotationPageItem annotationPageItem);

	boolean hasViewFor(Annotation annotation);

}
