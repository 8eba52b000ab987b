package com.pspdfkit.framework;

/**
 * Represents a shape template.
 *
 * @see ShapeTemplate#fromIdentifier(String)
 */
public enum ShapeTemplate {

    RECTANGLE("PSPDFShapeTemplateIdentifierRectangle"),
    CIRCLE("PSPDFShapeTemplateIdentifierCircle"),
    LINE("PSPDFShapeTemplateIdentifierLine"),
    LINE_ARROW_START("PSPDFShapeTemplateIdentifierLineArrowStart"),
    LINE_ARROW_END("PSPDFShapeTemplateIdentifierLineArrowEnd"),
    CURVE("PSPDFShapeTemplateIdentifierCurve"),
    /**
     * No template is set.
     */
    NO_TEMPLATE(""),
    ;

    /**
     * Identifier string of this template.
     */
    private final String identifier;

    ShapeTemplate(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Get a {@link ShapeTemplate} instance from a stored identifier.
     *
     * @param identifier A string that identifies this template.
     * @return The matching template, or {@link #NO_TEMPLATE} if none matches.
     */
    public static ShapeTemplate fromIdentifier(String identifier) {
        for (ShapeTemplate template : values()) {
            // A null identifier never matches, because equals(null) is false, so null also ends at
            // NO_TEMPLATE.
            if (template.identifier.equals(identifier)) {
                return template;
            }
        }
        // Unknown identifiers fall back to NO_TEMPLATE instead of throwing, so callers cannot tell
        // them apart from a stored NO_TEMPLATE.
        return NO_TEMPLATE;
    }
}
