package com.pspdfkit.annotations.defaults;

/**
 * This interface allows enabling a live preview of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsPreviewProvider extends AnnotationDefaultsProvider {

    /**
     * Returns if an annotation preview should be enabled.
     *
     * @return true if the annotation preview should be drawn in the inspector. false otherwise.
     */
    boolean isPreviewEnabled();

}
