/*
 * A page item that stands for several annotations; its layout covers their combined bounding box.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

public interface AnnotationItemGroup<T extends Annotation> extends AnnotationPageItem<T> {

	List<T> getAnnotations();

}
