package com.pspdfkit.annotations.defaults;

/**
 * This interface allows setting the opacity of an annotation
 */
@Deprecated
public interface AnnotationDefaultsAlphaProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default alpha of a new annotation.
     *
     * @return a value between {@link AnnotationDefaultsAlphaProvider#getMinAlpha()} and {@link AnnotationDefaultsAlphaProvider#getMaxAlpha()}
     */
    float getDefaultAlpha();

    /**
     * Returns the maximum alpha.
     *
     * @return a value between {@link AnnotationDefaultsAlphaProvider#getMinAlpha()} and 1.
     */
    float getMaxAlpha();

    /**
     * Returns the minimum alpha.
     *
     * @return a value between 0 and {@link AnnotationDefaultsAlphaProvider#getMaxAlpha()}.
     */
    float getMinAlpha();

}
