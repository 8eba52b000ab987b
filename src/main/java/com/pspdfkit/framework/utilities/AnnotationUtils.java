/*
 * Static helpers that map annotations and annotation tools to UI resources (icon drawables, name
 * strings, default colors, list display text) and that read or change type-specific properties
 * through one Annotation-typed entry point. Most getters and setters switch on
 * annotation.getType() and cast to the matching subclass. Unsupported types get a sentinel such as
 * -1, null, 0, Color.TRANSPARENT, false or an empty list rather than an exception, so callers must
 * check the result. The setters for border width, text size and font also rescale and then refresh
 * a free-text callout when a page size is given. Color palettes, icon lookup maps and a default
 * font are built once in the static initializer; defaultFont is the only one of these that is not
 * final.
 */
package com.pspdfkit.framework.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.Modules;
import com.pspdfkit.framework.StampUtils;
import com.pspdfkit.framework.DocumentTitleUtils;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.views.page.PageGroupLayout;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utilities for annotations.
 */
public final class AnnotationUtils {

    // Annotation colors.
    public static final List<Integer> colorPalette, colorPaletteWithNone, highlightColors, stampColors, extendedColors;

    // Note and file icon drawables.
    private static final Map<String, Integer> noteIconResources;
    /**
     * Maps file annotation icon names to drawables; getIconResource falls back to the "Paperclip"
     * entry, so that key must stay in the map.
     */
    private static final Map<String, Integer> fileIconResources;
    // Available note icons.
    public static final List<String> noteIconNames;
    /**
     * Chosen once when the class loads: the font named "Roboto" if the font manager has it, else
     * the first available font, else it stays null. It is public and not final, so other code can
     * replace it later.
     */
    public static Font defaultFont;

    static {
        // The font manager may be absent. In that case defaultFont stays null and every caller of
        // it must handle null.
        if (Modules.getFontManager() != null) {
            Font robotoFont = Modules.getFontManager().getFontByName("Roboto");
            if (robotoFont != null) {
                defaultFont = robotoFont;
            } else if (!Modules.getFontManager().getAvailableFonts().isEmpty()) {
                defaultFont = Modules.getFontManager().getAvailableFonts().get(0);
            }
        }

        // Eighteen palette colors, running from white through grays to black, then brown, then the
        // hues. It is wrapped unmodifiable, so a picker cannot change it.
        colorPalette =
                Collections.unmodifiableList(Arrays.<Integer>asList(Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147),
                        Color.rgb(85, 93, 97), Color.rgb(0, 0, 0), Color.rgb(109, 80, 52), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79),
                        Color.rgb(245, 164, 42), Color.rgb(254, 232, 49), Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180),
                        Color.rgb(34, 147, 251), Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)));

        // Also eighteen entries: it starts with Color.TRANSPARENT, which serves as the "no color"
        // choice, and it leaves out the brown entry that colorPalette has, so the two lists cannot
        // be matched index by index.
        colorPaletteWithNone = Collections.unmodifiableList(
                Arrays.<Integer>asList(Color.TRANSPARENT, Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147),
                        Color.rgb(85, 93, 97), Color.rgb(0, 0, 0), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42),
                        Color.rgb(254, 232, 49), Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251),
                        Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)));

        // Six colors offered for highlight-style markup.
        highlightColors = Collections.unmodifiableList(Arrays.<Integer>asList(Color.rgb(255, 238, 88), Color.rgb(255, 167, 38),
                Color.rgb(239, 83, 80), Color.rgb(236, 64, 122), Color.rgb(66, 165, 245), Color.rgb(102, 187, 106)));

        // Ten stamp colors: five hues followed by a ramp from near-white to near-black.
        stampColors = Collections.unmodifiableList(
                Arrays.<Integer>asList(Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140),
                        Color.rgb(233, 30, 99), Color.rgb(250, 250, 250), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158),
                        Color.rgb(66, 66, 66), Color.rgb(33, 33, 33)));

        // Fifteen entries. Some are given as raw int color values and the rest through Color.rgb;
        // several of the Color.rgb entries repeat stampColors.
        extendedColors = Collections.unmodifiableList(
                Arrays.<Integer>asList(-8781810, -13281254, -15459505, -13491091, -3563453, Color.rgb(244, 67, 54), Color.rgb(139, 195, 74),
                        Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), -11010038, Color.rgb(224, 224, 224),
                        Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)));

        // Init note icons.
        noteIconNames = Collections.unmodifiableList(Arrays.asList("Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross", "Insert",
                "NewParagraph", "Note", "Paragraph", "Help", "Star"));
        // The icon-to-drawable map has one more key than noteIconNames ("Key"). A note that
        // already uses that icon still resolves to its own drawable, even though "Key" is not in
        // the list offered for picking.
        noteIconResources = Utilities.toMap(Utilities.Entry.of("Comment", R.drawable.pspdf__note_icon_comment),
                Utilities.Entry.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                Utilities.Entry.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow), Utilities.Entry.of("Check", R.drawable.pspdf__note_icon_check),
                Utilities.Entry.of("Circle", R.drawable.pspdf__note_icon_circle), Utilities.Entry.of("Cross", R.drawable.pspdf__note_icon_cross),
                Utilities.Entry.of("Insert", R.drawable.pspdf__note_icon_insert),
                Utilities.Entry.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                Utilities.Entry.of("Note", R.drawable.pspdf__note_icon_note),
                Utilities.Entry.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                Utilities.Entry.of("Help", R.drawable.pspdf__note_icon_help), Utilities.Entry.of("Star", R.drawable.pspdf__note_icon_star),
                Utilities.Entry.of("Key", R.drawable.pspdf__note_icon_key));


        // Init file icons.
        fileIconResources = Utilities.toMap(Utilities.Entry.of("Graph", R.drawable.pspdf__file_icon_graph),
                Utilities.Entry.of("Paperclip", R.drawable.pspdf__file_icon_paperclip),
                Utilities.Entry.of("PushPin", R.drawable.pspdf__file_icon_push_pin), Utilities.Entry.of("Tag", R.drawable.pspdf__file_icon_tag));
    }

    /**
     * Get the resource for the given note annotation icon name.
     */
    public static int getNoteIconResource(String annotationIconName) {
        // A name that is not in the map, for example "Unknown", gets the "Note" drawable instead,
        // so callers always get a usable resource id as long as the "Note" entry exists.
        final Integer iconResource = noteIconResources.get(annotationIconName);
        return iconResource == null ? noteIconResources.get("Note") : iconResource;
    }

    /**
     * Get the icon resource for the given note/file/sound annotation.
     */
    public static int getIconResource(Annotation annotation) {
        // Dispatches on the Java subclass, not on getType(). A NoteAnnotation is resolved through
        // getNoteIconResource, so its unknown names fall back to "Note".
        if (annotation instanceof NoteAnnotation) {
            final NoteAnnotation noteAnnotation = (NoteAnnotation)annotation;
            return getNoteIconResource(noteAnnotation.getIconName());
        } else if (annotation instanceof FileAnnotation) {
            final FileAnnotation fileAnnotation = (FileAnnotation)annotation;
            String annotationIconName = fileAnnotation.getIconName();
            // Unknown file icon names resolve to Paperclip.
            Integer iconResource = fileIconResources.get(annotationIconName);
            // With a name such as "Graph" the lookup returns the graph drawable. A name missing
            // from the map, for example "Other", takes the "Paperclip" fallback.
            return iconResource == null ? fileIconResources.get("Paperclip") : iconResource;
        } else if (annotation instanceof SoundAnnotation) {
            SoundAnnotation soundAnnotation = (SoundAnnotation)annotation;
            String annotationIconName = soundAnnotation.getIconName();
            // Sound annotations always get the same drawable, whatever their icon name is.
            return R.drawable.pspdf__ic_sound;
        } else {
            // Any other annotation class is rejected with an exception, so callers must only pass
            // note, file or sound annotations.
            throw new IllegalArgumentException("Only note and file annotations are supported.");
        }
    }

    /**
     * Get the drawable resource for the given annotation type.
     */
    public static Integer getAnnotationIconResource(Annotation annotation) {
        // Unlike getIconResource, this covers most annotation types and never throws for an
        // unknown type. It returns a boxed Integer so that the default branch can return null.
        switch (annotation.getType()) {
            case HIGHLIGHT:
                return R.drawable.pspdf__ic_highlight;
            case SQUIGGLY:
                return R.drawable.pspdf__ic_squiggly;
            case UNDERLINE:
                return R.drawable.pspdf__ic_underline;
            case STRIKEOUT:
                return R.drawable.pspdf__ic_strikeout;
            case NOTE:
                // The cast is only valid because NOTE type annotations are NoteAnnotation
                // instances. A note keeps its own icon here rather than a generic note drawable.
                final NoteAnnotation noteAnnotation = (NoteAnnotation)annotation;
                return getNoteIconResource(noteAnnotation.getIconName());
            case INK:
                return R.drawable.pspdf__ic_stylus;
            case FREETEXT:
                FreeTextAnnotation textAnnotation = (FreeTextAnnotation)annotation;
                // A single FREETEXT type has two looks: callout-intent annotations get the callout
                // drawable and all others get the plain free-text one.
                if (textAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    return R.drawable.pspdf__ic_freetext_callout;
                } else {
                    return R.drawable.pspdf__ic_freetext;
                }
            case LINK:
                return R.drawable.pspdf__ic_link;
            case CIRCLE:
                return R.drawable.pspdf__ic_circle;
            case SQUARE:
                return R.drawable.pspdf__ic_square;
            case POLYGON:
                return R.drawable.pspdf__ic_polygon;
            case POLYLINE:
                return R.drawable.pspdf__ic_polyline;
            case LINE:
                return R.drawable.pspdf__ic_line;
            case WIDGET:
                return R.drawable.pspdf__ic_widget;
            // Rich media and screen annotations share one drawable.
            case RICHMEDIA:
            case SCREEN:
                return R.drawable.pspdf__ic_richmedia;
            case SOUND:
                return R.drawable.pspdf__ic_sound;
            case FILE:
                return R.drawable.pspdf__ic_file;
            case CARET:
                return R.drawable.pspdf__ic_caret;
            case STAMP:
                return R.drawable.pspdf__ic_stamp;
            // Types that are not listed, for example REDACT, reach this branch, so callers of this
            // method must handle null.
            default:
                // Other annotations are not supported.
                return null;
        }
    }

    /**
     * Get the name string resource for the given annotation tool.
     */
    public static int getToolNameResource(AnnotationTool annotationTool) {
        // The eraser is handled first because it is a tool without its own annotation type. Every
        // other tool is mapped through toAnnotationType().
        if (annotationTool == AnnotationTool.ERASER) {
            return R.string.pspdf__annotation_type_eraser;
        } else {
            return getAnnotationTypeNameResource(annotationTool.toAnnotationType());
        }
    }

    /**
     * Get the name string resource for the given annotation type.
     */
    public static int getAnnotationTypeNameResource(AnnotationType annotationType) {
        // Switching on a null enum throws NullPointerException, so annotationType must not be
        // null.
        switch (annotationType) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case CIRCLE:
                return R.string.pspdf__annotation_type_circle;
            case SQUARE:
                return R.string.pspdf__annotation_type_square;
            case POLYGON:
                return R.string.pspdf__annotation_type_polygon;
            case POLYLINE:
                return R.string.pspdf__annotation_type_polyline;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;
            case REDACT:
                return R.string.pspdf__annotation_type_redaction;
        }
        // Any type without its own case, including NOTE, LINK and WIDGET, gets the generic
        // annotations label.
        return R.string.pspdf__annotations;
    }

    /**
     * Shortcut for the default variant. It gives the same result as getToolColorForVariant with
     * AnnotationToolVariant.defaultVariant().
     */
    public static int getToolColor(Context context, AnnotationTool annotationTool) {
        return getToolColorForVariant(context, annotationTool, AnnotationToolVariant.defaultVariant());
    }

    /**
     * Returns the default stroke or markup color for a tool variant, read from color resources in
     * the given context. Fill colors come from getToolFillColor.
     */
    public static int getToolColorForVariant(Context context, AnnotationTool annotationTool, AnnotationToolVariant variant) {
        switch (annotationTool) {
            case ERASER:
                return Color.TRANSPARENT;
            case INK:
                // Only the HIGHLIGHTER preset of the ink tool returns here. Any other ink variant
                // has no break and continues into the MAGIC_INK group below, which returns the
                // default ink color.
                if (variant.equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER))) {
                    return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
                }
                // Other ink variants use the default ink color.
            case MAGIC_INK:
            // These shape tools share the ink default, so changing pspdf__color_default_ink
            // changes all of them together.
            case SQUARE:
            case CIRCLE:
            case POLYGON:
            case POLYLINE:
            case LINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case REDACTION:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_redaction);
            // Tools without a case of their own fall back to the highlight color, not to
            // transparent.
            default:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        }
    }

    /**
     * Get the default fill color for the given annotation tool, or transparent if fill is not supported. Use {@link #getToolColor} for border color.
     */
    public static int getToolFillColor(AnnotationTool annotationTool) {
        // REDACTION is the only tool with a non-transparent default fill: black. Every other tool
        // returns Color.TRANSPARENT, which means no fill.
        switch (annotationTool) {
            case REDACTION:
                return Color.BLACK;
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Gets short annotation representation which can be used to display it in the lists.
     */
    public static String getAnnotationDisplayText(Context context, Annotation annotation) {
        // Each case builds a short label for a list. Most prefer the annotation's own contents and
        // fall back to a localized type name. LINK and unlisted types use the annotation name
        // instead, and rich media and screen always use the type name.
        switch (annotation.getType()) {
            case NOTE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_note));
            case HIGHLIGHT:
                // Text markup types try the contents first, then the marked-up page text, then the
                // type name; see getContentsOrHighlightedText.
                return getContentsOrHighlightedText(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_highlight));
            case UNDERLINE:
                return getContentsOrHighlightedText(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_underline));
            case STRIKEOUT:
                return getContentsOrHighlightedText(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_strikeout));
            case SQUIGGLY:
                return getContentsOrHighlightedText(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_squiggly));
            case INK:
                // When contents are set, the ink label is just those contents. Otherwise it is the
                // type name plus a pluralized line count: an ink annotation with 3 strokes gives
                // the type name, ", ", then the plural string chosen for the count 3.
                String displayText = DateFormatUtils.getString(context, R.string.pspdf__annotation_type_ink);
                StringBuilder displayTextBuilder = new StringBuilder();
                final String annotationContents = annotation.getContents();
                if (!TextUtils.isEmpty(annotationContents)) {
                    displayTextBuilder.append(annotationContents);
                } else {
                    displayTextBuilder.append(displayText);
                    // The instanceof check guards the cast. An INK-typed annotation that is not an
                    // InkAnnotation gets only the type name, with no count.
                    if (annotation instanceof InkAnnotation) {
                        final InkAnnotation inkAnnotation = (InkAnnotation)annotation;
                        int inkCount = inkAnnotation.getLines().size();
                        displayTextBuilder.append(", ")
                                .append(DateFormatUtils.getQuantityString(context, R.plurals.pspdf__lines_number, inkCount, inkCount));
                    }
                }
                return displayTextBuilder.toString();
            case FREETEXT:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_freetext));
            case LINK:
                return getNameOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_link));
            case SQUARE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_square));
            case POLYGON:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_polygon));
            case POLYLINE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_polyline));
            case CIRCLE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_circle));
            case LINE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_line));
            case FILE:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_file));
            case SOUND:
                return getContentsOrDefault(annotation, DateFormatUtils.getString(context, R.string.pspdf__annotation_type_sound));
            case STAMP:
                // Reuses the displayText and displayTextBuilder variables declared in the INK
                // case; this works because all switch cases share one scope.
                displayText = DateFormatUtils.getString(context, R.string.pspdf__annotation_type_stamp);
                displayTextBuilder = new StringBuilder();
                // Tracks whether a title was written, so that ": " is only inserted when both
                // parts are present. Title "Approved" with contents "ok" gives "Approved: ok",
                // title only gives "Approved", and contents only gives "ok".
                boolean hasTitle = false;
                if (annotation instanceof StampAnnotation) {
                    final String title = ((StampAnnotation)annotation).getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        hasTitle = true;
                        displayTextBuilder.append(title);
                    }
                }
                final String contents = annotation.getContents();
                if (!TextUtils.isEmpty(contents)) {
                    if (hasTitle) {
                        displayTextBuilder.append(": ");
                    }
                    displayTextBuilder.append(contents);
                }
                final String stampDisplayText = displayTextBuilder.toString();
                // When both title and contents are empty, the builder is empty and the localized
                // stamp type name is returned instead.
                if (!TextUtils.isEmpty(stampDisplayText)) {
                    return stampDisplayText;
                } else {
                    return displayText;
                }
            case RICHMEDIA:
                return DateFormatUtils.getString(context, R.string.pspdf__annotation_type_rich_media);
            case SCREEN:
                return DateFormatUtils.getString(context, R.string.pspdf__annotation_type_screen);
            default:
                // Unlisted types use the annotation name, or an empty string when the name is
                // empty or null.
                return getNameOrDefault(annotation, "");
        }
    }

    /**
     * The cast requires the document to be an InternalPdfDocument; any other PdfDocument
     * implementation throws ClassCastException here.
     */
    public static String getDocumentTitle(Context context, PdfDocument document) {
        InternalPdfDocument internalDocument = (InternalPdfDocument)document;
        // A null document source selects the PDF branch, which uses the document's title. A
        // non-null source is treated as an image document and its title comes from
        // DocumentTitleUtils.
        if (internalDocument.getDocumentSource() == null) {
            // This is a PDF document.
            String documentTitle = document.getTitle();

            // Both null and empty titles are replaced by the localized "unnamed document" string.
            if (TextUtils.isEmpty(documentTitle)) {
                documentTitle = DateFormatUtils.getString(context, R.string.pspdf__activity_title_unnamed_document);
            }
            return documentTitle;
        } else {
            // This is an image document.
            String imageDocumentTitle = DocumentTitleUtils.getTitle(internalDocument.getDocumentSource());

            // Only a null title is replaced in the image branch; the localized "unnamed image
            // document" string is used then.
            if (imageDocumentTitle == null) {
                imageDocumentTitle = DateFormatUtils.getString(context, R.string.pspdf__unnamed_image_document);
            }
            return imageDocumentTitle;
        }
    }

    /**
     * Gets the border width of the provided annotation.
     */
    public static int getBorderWidth(Annotation annotation) {
        // Each case reads the width from the accessor that matches the annotation class. Ink and
        // line-based annotations store a line width, while free text, circle and square use the
        // base border width.
        float borderWidth;

        switch (annotation.getType()) {
            case INK:
                borderWidth = ((InkAnnotation)annotation).getLineWidth();
                break;
            case FREETEXT:
            case CIRCLE:
            case SQUARE:
                borderWidth = annotation.getBorderWidth();
                break;
            case LINE:
            case POLYGON:
            case POLYLINE:
                borderWidth = ((BaseLineAnnotation)annotation).getLineWidth();
                break;
            default:
                // Types without a width return -1, so callers must treat -1 as "unsupported"
                // rather than as a width.
                return -1;
        }

        // The float width is truncated toward zero, so 2.7 becomes 2 and 0.5 becomes 0.
        return (int)borderWidth;
    }

    /**
     * Sets the border width for the provided annotation.
     */
    public static boolean setBorderWidth(Annotation annotation, int borderWidth, @Nullable Size pageSize) {
        // Returns true only when the annotation type has a width property. The width is written
        // through the same accessor that getBorderWidth reads, so the two methods stay symmetric.
        switch (annotation.getType()) {
            case INK:
                ((InkAnnotation)annotation).setLineWidth(borderWidth);
                return true;
            case FREETEXT:
            case CIRCLE:
            case SQUARE:
                annotation.setBorderWidth(borderWidth);
                // Free text shares the border-width case with circle and square, but after the
                // width changes only a free-text callout gets extra layout work.
                if (annotation instanceof FreeTextAnnotation) {
                    FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;

                    // The callout is only rescaled when a page size is given and the intent is
                    // callout. When pageSize is null, just the width changes and the callout
                    // geometry is left as it is.
                    if (pageSize != null && freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                        FreeTextAnnotationUtils.ScaleMode scaleModeBounds = FreeTextAnnotationUtils.ScaleMode.SCALE;
                        FreeTextAnnotationUtils.ScaleMode scaleModeText = FreeTextAnnotationUtils.ScaleMode.SCALE;
                        // The bounds are scaled first and the callout is refreshed afterwards, so
                        // the refresh works on the new bounds. The same order is used by
                        // setTextSize and setFont.
                        FreeTextScaleUtils.scaleCallout(freeTextAnnotation, pageSize, scaleModeBounds, scaleModeText);
                        FreeTextScaleUtils.refreshCallout(freeTextAnnotation);
                    }
                }
                return true;
            case LINE:
            case POLYGON:
            case POLYLINE:
                ((BaseLineAnnotation)annotation).setLineWidth(borderWidth);
                return true;
            default:
                return false;
        }
    }

    /**
     * Stamps compute their display color through StampUtils; all other types report their stored
     * color.
     */
    public static int getAnnotationColor(Annotation annotation) {
        if (annotation.getType() == AnnotationType.STAMP) {
            StampAnnotation stampAnnotation = (StampAnnotation)annotation;
            return StampUtils.getStampColor(stampAnnotation);
        } else {
            return annotation.getColor();
        }
    }

    /**
     * Sets the text size for the provided annotation.
     */
    public static boolean setTextSize(Annotation annotation, int textSize, @Nullable Size pageSize) {
        // Only free text has a text size. The new size is stored first, so that the callout
        // rescale below measures the text at that size.
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeTextAnnotation = ((FreeTextAnnotation)annotation);
                freeTextAnnotation.setTextSize(textSize);

                // As in setBorderWidth, the callout is rescaled and refreshed only when a page
                // size is given and the intent is callout.
                if (pageSize != null && freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    FreeTextAnnotationUtils.ScaleMode scaleModeBounds = FreeTextAnnotationUtils.ScaleMode.SCALE;
                    FreeTextAnnotationUtils.ScaleMode scaleModeText = FreeTextAnnotationUtils.ScaleMode.SCALE;
                    FreeTextScaleUtils.scaleCallout(freeTextAnnotation, pageSize, scaleModeBounds, scaleModeText);
                    FreeTextScaleUtils.refreshCallout(freeTextAnnotation);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the text size for the provided annotation.
     */
    public static int getTextSize(Annotation annotation) {
        switch (annotation.getType()) {
            case FREETEXT:
                // The float size is truncated to an int, so 11.9 becomes 11.
                return (int)((FreeTextAnnotation)annotation).getTextSize();
            default:
                // Any non-free-text type returns -1, meaning there is no text size.
                return -1;
        }
    }

    /**
     * Sets the line ends for the provided annotation.
     */
    public static boolean setLineEnds(Annotation annotation, LineEndType startLineCap, LineEndType endLineCap) {
        // Lines and polylines take both caps. Other types return false without changing anything.
        switch (annotation.getType()) {
            case LINE:
                LineAnnotation lineAnnotation = (LineAnnotation)annotation;
                lineAnnotation.setLineEnds(startLineCap, endLineCap);
                return true;
            case POLYLINE:
                PolylineAnnotation polylineAnnotation = (PolylineAnnotation)annotation;
                polylineAnnotation.setLineEnds(startLineCap, endLineCap);
                return true;
            case FREETEXT:
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                // A callout has only one line end, so startLineCap is ignored here and only
                // endLineCap is stored. Plain free text has no line ends and returns false.
                if (freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    freeTextAnnotation.setLineEnd(endLineCap);
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Gets the line ends for the provided annotation.
     */
    public static Pair<LineEndType, LineEndType> getLineEnds(Annotation annotation) {
        switch (annotation.getType()) {
            case LINE:
                LineAnnotation lineAnnotation = (LineAnnotation)annotation;
                return lineAnnotation.getLineEnds();
            case POLYLINE:
                PolylineAnnotation polylineAnnotation = (PolylineAnnotation)annotation;
                return polylineAnnotation.getLineEnds();
            case FREETEXT:
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                if (freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    // The callout's only end is returned as the second element, and the first
                    // element is always LineEndType.NONE. This mirrors setLineEnds, which stores
                    // only the end cap.
                    LineEndType calloutLineEndType = freeTextAnnotation.getLineEnd();
                    return new Pair<>(LineEndType.NONE, calloutLineEndType);
                } else {
                    // Plain free text and all unsupported types return null rather than a pair, so
                    // callers must null-check.
                    return null;
                }

            default:
                return null;
        }
    }

    /**
     * Returns false for the text markup types and for REDACT, and true for every other type,
     * including any type added later.
     */
    public static boolean isNonMarkup(Annotation annotation) {
        switch (annotation.getType()) {
            case HIGHLIGHT:
            case STRIKEOUT:
            case UNDERLINE:
            case SQUIGGLY:
            case REDACT:
                return false;
            default:
                return true;
        }
    }

    public static boolean isStamp(Annotation annotation) {
        return annotation.getType() == AnnotationType.STAMP;
    }

    public static boolean isResizable(Annotation annotation) {
        // Lines are never reported as resizable, even when the annotation itself says it is
        // resizable.
        return annotation.isResizable() && annotation.getType() != AnnotationType.LINE;
    }

    /**
     * True for every type except LINE and SOUND.
     */
    public static boolean isNotLineOrSound(Annotation annotation) {
        return annotation.getType() != AnnotationType.LINE && annotation.getType() != AnnotationType.SOUND;
    }

    /**
     * Gets the list of points for geometric annotations.
     */
    public static List<PointF> getPoints(Annotation annotation) {
        switch (annotation.getType()) {
            case LINE:
                final LineAnnotation lineAnnotation = (LineAnnotation)annotation;
                final Pair<PointF, PointF> lineAnnotationPoints = lineAnnotation.getPoints();
                // A line's endpoint pair is turned into a two-element list built by Arrays.asList,
                // which has a fixed size: elements can be replaced but not added or removed.
                return Arrays.asList(lineAnnotationPoints.first, lineAnnotationPoints.second);

            case POLYGON:
                final PolygonAnnotation polygonAnnotation = (PolygonAnnotation)annotation;
                return polygonAnnotation.getPoints();

            case POLYLINE:
                final PolylineAnnotation polylineAnnotation = (PolylineAnnotation)annotation;
                return polylineAnnotation.getPoints();

            case FREETEXT:
                final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                // For free text this returns the callout points, which may be empty when the
                // annotation has no callout.
                return freeTextAnnotation.getCallOutPoints();

            default:
                // Unsupported types get an immutable empty list, so calling add on the result
                // throws.
                return Collections.emptyList();
        }
    }

    /**
     * Writes geometry back for the same types that getPoints reads. It returns false for
     * unsupported types and for a line given fewer than two points.
     */
    public static boolean setPoints(Annotation annotation, List<PointF> points) {
        switch (annotation.getType()) {
            case LINE:
                // A line needs both endpoints, so a list with 0 or 1 points is rejected before
                // anything is written.
                if (points.size() < 2) {
                    return false;
                }

                // Line, polygon and polyline points are written through the annotation's internal
                // object with setPointsWithoutCoreSync, not through a public setter on the
                // subclass.
                annotation.getInternal().setPointsWithoutCoreSync(points);
                return true;

            case POLYGON:
                // Polygon and polyline have no size check here, so a list of any length is passed
                // on.
                annotation.getInternal().setPointsWithoutCoreSync(points);
                return true;

            case POLYLINE:
                annotation.getInternal().setPointsWithoutCoreSync(points);
                return true;

            case FREETEXT:
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                // Free text writes its callout points through the public setter.
                freeTextAnnotation.setCallOutPoints(points);
                return true;

            default:
                return false;
        }
    }

    /**
     * Gets the font for the provided annotation.
     */
    public static Font getFont(Annotation annotation) {
        // Only free text has a font. Its stored font name is resolved through the font manager,
        // and other types return null.
        switch (annotation.getType()) {
            case FREETEXT:
                final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                String fontName = freeTextAnnotation.getFontName();
                return Modules.getFontManager().getFontByName(fontName);

            default:
                return null;
        }
    }

    /**
     * Sets the font for the provided annotation.
     */
    public static boolean setFont(Annotation annotation, Font font, @Nullable Size pageSize) {
        switch (annotation.getType()) {
            case FREETEXT:
                final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;
                // Only the font's name is stored on the annotation, so getFont can later resolve
                // it back to a Font by name.
                freeTextAnnotation.setFontName(font.getName());

                // When a page size is given, a callout is rescaled and refreshed so its box fits
                // the text in the new font.
                if (pageSize != null && freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    FreeTextAnnotationUtils.ScaleMode scaleModeBounds = FreeTextAnnotationUtils.ScaleMode.SCALE;
                    FreeTextAnnotationUtils.ScaleMode scaleModeText = FreeTextAnnotationUtils.ScaleMode.SCALE;
                    FreeTextScaleUtils.scaleCallout(freeTextAnnotation, pageSize, scaleModeBounds, scaleModeText);
                    FreeTextScaleUtils.refreshCallout(freeTextAnnotation);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Gets the outline color for the provided redaction annotation.
     */
    public static int getOutlineColor(Annotation annotation) {
        // Returns Color.TRANSPARENT for every non-redaction type.
        switch (annotation.getType()) {
            case REDACT:
                return ((RedactionAnnotation)annotation).getOutlineColor();

            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Sets the outline color for the provided redaction annotation.
     */
    public static boolean setOutlineColor(Annotation annotation, @ColorInt int outlineColor) {
        // Returns true only when the color was stored on a redaction annotation.
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation)annotation).setOutlineColor(outlineColor);
                return true;

            default:
                return false;
        }
    }

    /**
     * Checks if the text overlay should be repeated for the provided redaction annotation.
     */
    public static boolean isRepeatOverlayText(Annotation annotation) {
        switch (annotation.getType()) {
            case REDACT:
                // Non-redaction types report false.
                return ((RedactionAnnotation)annotation).shouldRepeatOverlayText();

            default:
                return false;
        }
    }

    /**
     * Sets whether the text overlay should be repeated for the provided redaction annotation.
     */
    public static boolean setRepeatOverlayText(Annotation annotation, boolean enabled) {
        // Returns true only when the flag was stored on a redaction annotation.
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation)annotation).setRepeatOverlayText(enabled);
                return true;

            default:
                return false;
        }
    }

    /**
     * Gets the overlay text for the provided redaction annotation.
     */
    public static String getOverlayText(Annotation annotation) {
        switch (annotation.getType()) {
            case REDACT:
                // Non-redaction types return null, so callers must null-check the result.
                return ((RedactionAnnotation)annotation).getOverlayText();

            default:
                return null;
        }
    }

    /**
     * Sets the overlay text for the provided redaction annotation.
     */
    public static boolean setOverlayText(Annotation annotation, String overlayText) {
        // Returns false without storing anything unless the annotation is a redaction.
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation)annotation).setOverlayText(overlayText);
                return true;

            default:
                return false;
        }
    }

    /** Checks if the given annotation is visible. */
    public static boolean isVisible(Annotation annotation) {
        // A null annotation counts as not visible, so isEditable and isEditableFormElement can
        // pass values through without their own checks.
        if (annotation == null) {
            return false;
        }

        // An annotation with either the HIDDEN or the NOVIEW flag is treated as not visible.
        if (annotation.hasFlag(AnnotationFlags.HIDDEN)) {
            return false;
        }

        if (annotation.hasFlag(AnnotationFlags.NOVIEW)) {
            return false;
        }

        // Hide replies.
        if (annotation.isReply()) {
            // Replies are left out, so an annotation that is a reply is never visible or editable
            // through these helpers.
            return false;
        }

        return true;
    }

    /** Checks if the given annotation is something that can be edited. */
    public static boolean isEditable(Annotation annotation) {
        if (annotation == null) {
            return false;
        }

        // Editability requires visibility first, so hidden, no-view and reply annotations can
        // never be edited.
        if (!isVisible(annotation)) {
            return false;
        }

        // READONLY is the only extra condition on top of visibility.
        if (annotation.hasFlag(AnnotationFlags.READONLY)) {
            return false;
        }

        return true;
    }

    /** Checks if the given annotation can be copied to the clipboard. */
    public static boolean isTextCopyable(Annotation annotation) {
        // Free text is excluded whatever its contents are.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            // Text of free text annotations is not copied.
            return false;
        }

        if (annotation.getType() == AnnotationType.NOTE) {
            // Note annotations are not copied.
            return false;
        }

        // Text from editable or readonly annotations populated with text can be copied.
        // Readonly annotations without a text are not copied.
        if (!isEditable(annotation) && TextUtils.isEmpty(annotation.getContents())) {
            // Only annotations that are not editable and have empty contents are dropped. For
            // example, a read-only annotation whose contents are "abc" can still be copied.
            return false;
        }

        // Annotations created as "AutoCAD SHX Text" are not copied.
        if (annotation.getCreator() != null && annotation.getCreator().equalsIgnoreCase("AutoCAD SHX Text")) {
            // The creator check ignores case, so "autocad shx text" matches too. The null check
            // comes before the call because equalsIgnoreCase is called on the creator.
            return false;
        }

        return true;
    }

    public static boolean isAutoCadText(Annotation annotation) {
        // The literal is the receiver, so a null creator gives false instead of throwing.
        return "AutoCAD SHX Text".equalsIgnoreCase(annotation.getCreator());
    }

    /** Checks if the given form element is something that can be edited. */
    public static boolean isEditableFormElement(FormElement formElement) {
        // A null element, a read-only element, or an element whose annotation fails isEditable is
        // rejected.
        if (formElement == null) {
            return false;
        }

        if (formElement.isReadOnly()) {
            return false;
        }

        // The form element's own read-only flag does not cover the widget annotation's flags, so
        // both are checked.
        if (!isEditable(formElement.getAnnotation())) {
            return false;
        }

        return true;
    }

    /**
     * True for every property except the annotation note property.
     */
    public static boolean isNotNoteProperty(AnnotationProperty property) {
        return property != AnnotationProperty.ANNOTATION_NOTE;
    }

    /**
     * Calculates rendering buffer size for annotation view based on layout parameters.
     *
     * @param layoutParams Parameters of the annotation's container.
     *
     * @return The number of bytes needed for the annotation bitmap, or 0 if the parameters are not page layout parameters.
     */
    public static int getRenderBufferSize(ViewGroup.LayoutParams layoutParams) {
        // Only page layout parameters carry a page rect; any other layout parameters return 0.
        if (layoutParams instanceof PageGroupLayout.PageLayoutParams) {
            final PageGroupLayout.PageLayoutParams pageLayoutParams = (PageGroupLayout.PageLayoutParams)layoutParams;
            final RectF screenBounds = pageLayoutParams.pageRect.getScreenRect();

            // Each side is cut to the int pixel count and capped at 2048, which bounds the buffer
            // at 2048 × 2048 × 4 = 16,777,216 bytes, well inside int range.
            final int width = Math.min(2048, (int)screenBounds.width());
            final int height = Math.min(2048, (int)screenBounds.height());
            // Four bytes per pixel. For a 1000 × 3000 screen rect the height is capped to 2048,
            // giving 1000 × 2048 × 4 = 8,192,000 bytes.
            return width * height * 4;
        } else {
            return 0;
        }
    }

    /**
     * Order of preference: contents, then the marked-up page text (only for TextMarkupAnnotation),
     * then the passed-in fallback. Empty strings count as missing at each step.
     */
    private static String getContentsOrHighlightedText(Annotation annotation, String displayText) {
        final String annotationContents = annotation.getContents();
        if (!TextUtils.isEmpty(annotationContents)) {
            displayText = annotationContents;
        } else if (annotation instanceof TextMarkupAnnotation) {
            // The marked-up text is only used when it is non-empty. Otherwise displayText keeps
            // the localized type name passed in.
            String text = ((TextMarkupAnnotation)annotation).getHighlightedText();
            if (!TextUtils.isEmpty(text)) {
                displayText = text;
            }
        }
        return displayText;
    }

    /**
     * Null and empty contents both fall back to defaultText.
     */
    private static String getContentsOrDefault(Annotation annotation, String defaultText) {
        final String annotationContents = annotation.getContents();
        return !TextUtils.isEmpty(annotationContents) ? annotationContents : defaultText;
    }

    /**
     * Null and empty names both fall back to defaultText.
     */
    private static String getNameOrDefault(Annotation annotation, String defaultText) {
        final String annotationName = annotation.getName();
        return !TextUtils.isEmpty(annotationName) ? annotationName : defaultText;
    }

    /**
     * Gets the note icon text resource for the provided icon name.
     */
    public static int getNoteIconTextResource(String noteIconName) {
        // A switch on a String throws NullPointerException for null, so noteIconName must be
        // non-null. Unlike getNoteIconResource, this covers "Key" and does not fall back to
        // "Note".
        switch (noteIconName) {
            case "Comment":
                return R.string.pspdf__note_icon_comment;

            case "RightPointer":
                return R.string.pspdf__note_icon_right_pointer;

            case "RightArrow":
                return R.string.pspdf__note_icon_right_arrow;

            case "Check":
                return R.string.pspdf__note_icon_checkmark;

            case "Circle":
                return R.string.pspdf__note_icon_circle;

            case "Cross":
                return R.string.pspdf__note_icon_cross;

            case "Insert":
                return R.string.pspdf__note_icon_insert_text;

            case "Key":
                return R.string.pspdf__note_icon_key;

            case "NewParagraph":
                return R.string.pspdf__note_icon_new_paragraph;

            case "Note":
                return R.string.pspdf__note_icon_text_note;

            case "Paragraph":
                return R.string.pspdf__note_icon_paragraph;

            case "Help":
                return R.string.pspdf__note_icon_help;

            case "Star":
                return R.string.pspdf__note_icon_star;

            default:
                // Unknown names return 0, which is not a valid Android resource id, so callers
                // must check for 0 before loading the string.
                return 0;
        }
    }

    /**
     * Finds the tool that would create an annotation like the given one, paired with the variant
     * stored on the annotation. Callers can use it to restore the matching tool.
     */
    public static Pair<AnnotationTool, AnnotationToolVariant> getToolForAnnotation(Annotation annotation) {
        AnnotationTool annotationTool = AnnotationTool.NONE;
        if (annotation.getType() != AnnotationType.FREETEXT) {
            // Tools are scanned in enum declaration order and the first tool whose
            // toAnnotationType matches wins. When several tools map to the same type, the earliest
            // one is chosen, and NONE stays when no tool matches.
            for (AnnotationTool tool : AnnotationTool.values()) {
                if (annotation.getType() == tool.toAnnotationType()) {
                    annotationTool = tool;
                    break;
                }
            }
        } else {
            // FREETEXT skips the enum scan because one type has two tools. With no callout points
            // the plain free-text tool is picked, otherwise the callout tool. A FREETEXT-typed
            // object that is not a FreeTextAnnotation keeps NONE.
            if (annotation instanceof FreeTextAnnotation) {
                FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation)annotation;

                annotationTool = freeTextAnnotation.getCallOutPoints().isEmpty() ? AnnotationTool.FREETEXT : AnnotationTool.FREETEXT_CALLOUT;
            }
        }

        // The variant is read from the annotation's internal object whatever tool was found, so
        // NONE can be paired with a non-default variant.
        AnnotationToolVariant variant = annotation.getInternal().getVariant();
        return new Pair<>(annotationTool, variant);
    }

}
