package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * This provider is used to provide defaults for file annotations.
 */
@Deprecated
public class FileAnnotationDefaultsProvider implements AnnotationDefaultsProvider {

    @Override
    public @NonNull EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only the note is declared. No other defaults interface is implemented, so there is
        // nothing else to supply.
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
