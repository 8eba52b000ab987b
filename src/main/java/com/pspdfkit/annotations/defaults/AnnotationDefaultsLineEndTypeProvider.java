package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * This interface allows setting available and default line ends of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsLineEndTypeProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default line ends of a new annotation.
     *
     * @return The default line ends.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getDefaultLineEnds();

    /**
     * Returns a List of available line end types.
     *
     * @return The list of available line end types.
     */
    @NonNull
    List<LineEndType> getAvailableLineEndTypes();

}
