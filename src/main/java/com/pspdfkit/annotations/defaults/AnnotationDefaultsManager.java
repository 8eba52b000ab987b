package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * This interface allows registering {@link com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider} instances
 * for a given {@link com.pspdfkit.annotations.AnnotationType} or {@link com.pspdfkit.ui.special_mode.controller.AnnotationTool}.
 */
@Deprecated
public interface AnnotationDefaultsManager {

    /**
     * Returns true if the given {@link AnnotationProperty} is supported for the given {@link AnnotationType} type.
     * Returns false if the given annotation type has no provider set or the property is not supported.
     *
     * @param type     The {@link AnnotationType} to check the property for.
     * @param property The property to check
     * @return true if the property is supported, false otherwise.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationType type, @NonNull AnnotationProperty property);

    /**
     * Returns true if the given {@link AnnotationProperty} is supported for the given {@link AnnotationTool} tool.
     * Returns false if the given tool has no provider set or the property is not supported.
     *
     * @param tool     The {@link AnnotationTool} type to check the property for.
     * @param property The property to check for
     * @return true if the property is supported, false otherwise.
     */
    boolean supportsAnnotationProperty(@NonNull AnnotationTool tool, @NonNull AnnotationProperty property);

    /**
     * Returns the {@link AnnotationDefaultsProvider} for the given {@link AnnotationType}.
     *
     * @param type the type to return the provider for.
     * @return the provider or null if none is defined.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationType type,
                                                                           @NonNull Class<T> expectedClass);

    /**
     * Returns the {@link AnnotationDefaultsProvider} for the given {@link AnnotationType}.
     *
     * @param type the type to return the provider for.
     * @return the provider or null if none is defined.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationType type);

    /**
     * Returns the {@link AnnotationDefaultsProvider} for the given {@link AnnotationTool}.
     *
     * @param tool the tool to return the provider for.
     * @return the provider or null if none is defined.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    <T extends AnnotationDefaultsProvider> T getAnnotationDefaultsProvider(@NonNull AnnotationTool tool,
                                                                           @NonNull Class<T> expectedClass);

    /**
     * Returns the {@link AnnotationDefaultsProvider} for the given {@link AnnotationTool}.
     *
     * @param tool the tool to return the provider for.
     * @return the provider or null if none is defined.
     */
    @Nullable
    AnnotationDefaultsProvider getAnnotationDefaultsProvider(@NonNull AnnotationTool tool);

    /**
     * Sets the {@link AnnotationDefaultsProvider} for the given {@link AnnotationType}.
     *
     * @param type             the type to set the provider for.
     * @param annotationDefaultsProvider the provider to set for the given type.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationType type, @Nullable AnnotationDefaultsProvider annotationDefaultsProvider);

    /**
     * Sets the {@link AnnotationDefaultsProvider} for the given {@link AnnotationTool}.
     *
     * @param tool             the tool to set the provider for.
     * @param annotationDefaultsProvider the provider to set for the given tool.
     */
    void setAnnotationDefaultsProvider(@NonNull AnnotationTool tool, @Nullable AnnotationDefaultsProvider annotationDefaultsProvider);
}
