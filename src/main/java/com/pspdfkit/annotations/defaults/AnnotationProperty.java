package com.pspdfkit.annotations.defaults;

/**
 * Providers list these in getSupportedProperties. An EnumSet iterates in declaration order, so
 * reordering constants changes that order. LINE_ENDS_FILL_COLOR and ANNOTATION_NOTE have no
 * provider interface of their own here.
 */
@Deprecated
public enum AnnotationProperty {
    /**
     * The border color of an annotation. See {@link AnnotationDefaultsColorProvider}.
     */
    COLOR,

    /**
     * The fill color of an annotation. See {@link AnnotationDefaultsFillColorProvider}.
     */
    FILL_COLOR,

    /**
     * The thickness of an annotation. See {@link AnnotationDefaultsThicknessProvider}.
     */
    THICKNESS,

    /**
     * The text size of an annotation. See {@link AnnotationDefaultsTextSizeProvider}.
     */
    TEXT_SIZE,

    /**
     * The border style of an annotation. See {@link AnnotationDefaultsBorderStyleProvider}.
     */
    BORDER_STYLE,

    /**
     * The line ends of an annotation. See {@link AnnotationDefaultsLineEndTypeProvider}.
     */
    LINE_ENDS,

    /**
     * The line ends fill color.
     */
    LINE_ENDS_FILL_COLOR,

    /**
     * The note annotation content.
     */
    ANNOTATION_NOTE,

    /**
     * The alpha set of an annotation. See {@link AnnotationDefaultsAlphaProvider}.
     */
    ANNOTATION_ALPHA,

    /**
     * The font set of an annotation. See {@link AnnotationDefaultsFontProvider}.
     */
    FONT,

    /**
     * The outline color of an annotation. See {@link AnnotationDefaultsOutlineColorProvider}.
     */
    OUTLINE_COLOR,

    /**
     * The repeat overlay text of an annotation. See {@link AnnotationDefaultsRepeatOverlayTextProvider}.
     */
    REPEAT_OVERLAY_TEXT,

    /**
     * The overlay text of an annotation. See {@link AnnotationDefaultsOverlayTextProvider}.
     */
    OVERLAY_TEXT,

    /**
     * The note icon of an annotation. See {@link AnnotationDefaultsNoteIconProvider}.
     */
    NOTE_ICON
}
