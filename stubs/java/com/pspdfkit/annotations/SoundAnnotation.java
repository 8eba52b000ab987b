// Stand-in for the PDF SDK's com.pspdfkit.annotations.SoundAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public class SoundAnnotation extends Annotation {
    private String iconName;

    public SoundAnnotation(int pageIndex, RectF rect) {
        super(AnnotationType.SOUND, pageIndex);
        setBoundingBox(rect);
    }
    public String getIconName() { return iconName; }
}
