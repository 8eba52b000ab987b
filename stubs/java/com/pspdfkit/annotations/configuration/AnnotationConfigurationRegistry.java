// Stand-in for the PDF SDK's com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry.
package com.pspdfkit.annotations.configuration;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public interface AnnotationConfigurationRegistry {
    void put(AnnotationType annotationType, AnnotationConfiguration configuration);
    void put(AnnotationTool annotationTool, AnnotationConfiguration configuration);
    void put(AnnotationTool annotationTool, AnnotationToolVariant toolVariant, AnnotationConfiguration configuration);
    AnnotationConfiguration get(AnnotationType annotationType);
    AnnotationConfiguration get(AnnotationTool annotationTool);
    AnnotationConfiguration get(AnnotationTool annotationTool, AnnotationToolVariant toolVariant);
    <T extends AnnotationConfiguration> T get(AnnotationType annotationType, Class<T> requiredClass);
    <T extends AnnotationConfiguration> T get(AnnotationTool annotationTool, Class<T> requiredClass);
    <T extends AnnotationConfiguration> T get(AnnotationTool annotationTool, AnnotationToolVariant toolVariant, Class<T> requiredClass);
    boolean isAnnotationPropertySupported(AnnotationType annotationType, AnnotationProperty property);
    boolean isAnnotationPropertySupported(AnnotationTool annotationTool, AnnotationProperty property);
    boolean isAnnotationPropertySupported(AnnotationTool annotationTool, AnnotationToolVariant toolVariant, AnnotationProperty property);
}
