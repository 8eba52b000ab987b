/*
 * Adds line end choices to the shape defaults inherited from ShapeAnnotationDefaultsProvider and
 * replaces the supported property set with one for lines. The three constructors pass the LINE
 * tool, a given annotation type or a given tool to the superclass. The ten line end types are
 * built lazily on first request and returned as a read-only view of the cached list, and the
 * default pair is NONE at both ends.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Provides the default set of border line ends, line end fill color preset
 * and thickness presets
 */
@Deprecated
public class LineAnnotationDefaultsProvider extends ShapeAnnotationDefaultsProvider implements AnnotationDefaultsLineEndTypeProvider {

    /** Cached version of the line end types. */
    private ArrayList<LineEndType> availableLineEndTypes;

    /** The default line ends. By default, we have none to None line ends. */
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public LineAnnotationDefaultsProvider(@NonNull Context context) {
        // With no explicit type or tool, the provider is configured for the LINE tool.
        super(context, AnnotationTool.LINE);
    }

    public LineAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        super(context, annotationType);
    }

    public LineAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        super(context, annotationTool);
    }

    @Override
    public @NonNull EnumSet<AnnotationProperty> getSupportedProperties() {
        // This override replaces the superclass result rather than extending it, listing LINE_ENDS
        // and LINE_ENDS_FILL_COLOR alongside color, thickness, border style, note and alpha; a new
        // set is built on each call.
        final EnumSet<AnnotationProperty> supportedSet = EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.BORDER_STYLE,
                AnnotationProperty.LINE_ENDS, AnnotationProperty.LINE_ENDS_FILL_COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
        return supportedSet;
    }

    @Override
    @NonNull
    public Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        // Both ends default to NONE, the first entry of getAvailableLineEndTypes, and the same
        // Pair is returned each time.
        return defaultLineEnds;
    }

    @Override
    @NonNull
    public List<LineEndType> getAvailableLineEndTypes() {
        // Built once on the first call; later calls only wrap the cached list in a new
        // unmodifiable view, so all callers share one list they cannot modify.
        if (availableLineEndTypes == null) {
            availableLineEndTypes = new ArrayList<>(10);
            availableLineEndTypes.add(LineEndType.NONE);
            availableLineEndTypes.add(LineEndType.SQUARE);
            availableLineEndTypes.add(LineEndType.CIRCLE);
            availableLineEndTypes.add(LineEndType.DIAMOND);
            availableLineEndTypes.add(LineEndType.OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.BUTT);
            availableLineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            availableLineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            availableLineEndTypes.add(LineEndType.SLASH);
        }
        return Collections.unmodifiableList(availableLineEndTypes);
    }
}
