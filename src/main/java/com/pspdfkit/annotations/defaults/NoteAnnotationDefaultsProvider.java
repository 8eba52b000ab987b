/*
 * Gives note annotations their defaults: the color configured for the note tool, the highlight
 * color palette, and the icon named "Note" chosen from the shared note icon list. Only color and
 * note icon are declared as supported properties.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

@Deprecated
public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsNoteIconProvider {

    private final Context context;

    public NoteAnnotationDefaultsProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.NOTE);
    }

    @Override
    public int[] getAvailableColors() {
        return Utilities.toIntArray(AnnotationUtils.highlightColors);
    }

    @Override
    public String getDefaultIconName() {
        return "Note";
    }

    @Override
    public String[] getAvailableIconNames() {
        // Converts the shared icon name collection into a String array; the zero-length argument
        // only supplies the element type.
        return AnnotationUtils.noteIconNames.toArray(new String[0]);
    }

    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.NOTE_ICON);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
