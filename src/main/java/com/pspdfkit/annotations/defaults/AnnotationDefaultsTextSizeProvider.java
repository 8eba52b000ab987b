package com.pspdfkit.annotations.defaults;

/**
 * This interface allows setting available and default text sizes of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsTextSizeProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default text size of a new annotation.
     *
     * @return a text size between {@link AnnotationDefaultsTextSizeProvider#getMinTextSize()} and {@link AnnotationDefaultsTextSizeProvider#getMaxTextSize()}
     */
    float getDefaultTextSize();

    /**
     * Returns the maximum text size.
     *
     * @return a value between {@link AnnotationDefaultsTextSizeProvider#getMinTextSize()} and infinity.
     */
    float getMaxTextSize();

    /**
     * Returns the minimum text size.
     *
     * @return a value between 1 and {@link AnnotationDefaultsTextSizeProvider#getMaxTextSize()}.
     */
    float getMinTextSize();
}
