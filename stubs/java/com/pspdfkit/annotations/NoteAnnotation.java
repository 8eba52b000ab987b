// Stand-in for the PDF SDK's com.pspdfkit.annotations.NoteAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class NoteAnnotation extends Annotation {
    private String iconName;

    public NoteAnnotation(int pageIndex, RectF rect, String contents, String iconName) {
        super(AnnotationType.NOTE, pageIndex);
        setBoundingBox(rect);
        setContents(contents);
        this.iconName = iconName;
    }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
}
