package com.pspdfkit.annotations.defaults;

/**
 * This interface allows setting available and default thicknesses of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsThicknessProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default thickness of a new annotation.
     *
     * @return a value between {@link AnnotationDefaultsThicknessProvider#getMinThickness()} and {@link AnnotationDefaultsThicknessProvider#getMaxThickness()}.
     */
    float getDefaultThickness();

    /**
     * Returns the maximum thickness.
     *
     * @return a maximum value between {@link AnnotationDefaultsThicknessProvider#getMinThickness()} and infinity.
     */
    float getMaxThickness();

    /**
     * Returns the minimum thickness.
     *
     * @return a minimum value between 1 and {@link AnnotationDefaultsThicknessProvider#getMaxThickness()}.
     */
    float getMinThickness();
}
