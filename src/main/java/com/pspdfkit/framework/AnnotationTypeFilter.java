/*
 * Decides which annotation types the viewer handles by combining a fixed set of known types with
 * runtime feature flags. Note, file and sound are accepted whenever they are known, widgets depend
 * on the forms feature, and all other known types depend on the annotation-editing feature. A
 * second rule marks note, file, free text and sound as not directly editable. The restricted
 * helpers combine the two rules.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class AnnotationTypeFilter {
    public static final EnumSet<AnnotationType> supportedTypes = EnumSet.noneOf(AnnotationType.class);
    /**
     * Types accepted without any feature check; getSupportedTypes adds them to every result, even
     * when they are absent from the input.
     */
    public static final EnumSet<AnnotationType> alwaysSupportedTypes = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.SOUND);

    static {
        supportedTypes.add(AnnotationType.HIGHLIGHT);
        supportedTypes.add(AnnotationType.STRIKEOUT);
        supportedTypes.add(AnnotationType.UNDERLINE);
        supportedTypes.add(AnnotationType.SQUIGGLY);
        supportedTypes.add(AnnotationType.FREETEXT);
        supportedTypes.add(AnnotationType.NOTE);
        supportedTypes.add(AnnotationType.STAMP);
        supportedTypes.add(AnnotationType.INK);
        supportedTypes.add(AnnotationType.LINE);
        supportedTypes.add(AnnotationType.SQUARE);
        supportedTypes.add(AnnotationType.CIRCLE);
        supportedTypes.add(AnnotationType.POLYGON);
        supportedTypes.add(AnnotationType.POLYLINE);
        supportedTypes.add(AnnotationType.FILE);
        supportedTypes.add(AnnotationType.SOUND);
        supportedTypes.add(AnnotationType.WIDGET);
        supportedTypes.add(AnnotationType.REDACT);
    }

    /**
     * Filters out all the annotation types which PSPDFKit does not support from the
     * specified set. The always supported types are added to the result.
     */
    public static EnumSet<AnnotationType> getSupportedTypes(EnumSet<AnnotationType> set) {
        // For example, the input {INK, LINK} drops LINK because it is not a known type, keeps INK
        // only when annotation editing is enabled, and adds NOTE, FILE and SOUND, giving {INK,
        // NOTE, FILE, SOUND}.
        EnumSet types = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : set) {
            if (isSupportedType(annotationType)) {
                types.add(annotationType);
            }
        }
        types.addAll(alwaysSupportedTypes);
        return types;
    }

    /**
     * Filters out all the annotations whose types PSPDFKit does not support from the
     * specified list.
     */
    public static List<Annotation> filterSupported(List<Annotation> list) {
        // Keeps the input order and leaves the input list unchanged.
        List supported = new ArrayList(list.size());
        for (Annotation annotation : list) {
            if (isSupportedType(annotation.getType())) {
                supported.add(annotation);
            }
        }
        return supported;
    }

    public static boolean isSupported(Annotation annotation) {
        return isSupportedType(annotation.getType());
    }

    private static boolean isSupportedType(AnnotationType annotationType) {
        if (supportedTypes.contains(annotationType)) {
            if (alwaysSupportedTypes.contains(annotationType)) {
                return true;
            }
            if (annotationType == AnnotationType.WIDGET) {
                // Widgets follow the forms feature flag rather than the editing flag.
                return Modules.getFeatures().isFormsEnabled();
            }
            return Modules.getFeatures().isAnnotationEditingEnabled();
        }
        return false;
    }

    public static EnumSet<AnnotationType> getRestrictedTypes(EnumSet<AnnotationType> set) {
        EnumSet types = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : set) {
            // There is no support check here, so FREETEXT is returned even when annotation editing
            // is off, while isRestricted reports false for it.
            if (!isDirectlyEditable(annotationType)) {
                types.add(annotationType);
            }
        }
        return types;
    }

    public static boolean isRestricted(Annotation annotation) {
        // Restricted means supported under the current features yet not directly editable. A NOTE
        // is always restricted, while FREETEXT is restricted only when annotation editing is
        // enabled.
        return isSupportedType(annotation.getType()) && !isDirectlyEditable(annotation.getType());
    }

    public static boolean isDirectlyEditable(AnnotationType annotationType) {
        // These four types are not directly editable; every other type, known or not, counts as
        // editable.
        return (annotationType == AnnotationType.NOTE || annotationType == AnnotationType.FILE || annotationType == AnnotationType.FREETEXT || annotationType == AnnotationType.SOUND) ? false : true;
    }
}
