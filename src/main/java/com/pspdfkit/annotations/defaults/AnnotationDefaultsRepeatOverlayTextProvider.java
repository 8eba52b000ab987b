/*
 * Declares a deprecated provider of the default repeat-overlay-text setting.
 */
package com.pspdfkit.annotations.defaults;

@Deprecated
public interface AnnotationDefaultsRepeatOverlayTextProvider extends AnnotationDefaultsProvider {

    boolean getDefaultRepeatOverlayTextSetting();

}
