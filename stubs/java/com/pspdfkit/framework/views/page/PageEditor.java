// Stand-in for the PDF SDK's internal PageEditor: edits annotations in place on a page (needs a rendered page).
package com.pspdfkit.framework.views.page;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

public class PageEditor {
    private final List<Annotation> editedAnnotations = new ArrayList<>();

    public static boolean canEditInPlace(Annotation annotation) { return false; }

    public List<Annotation> getEditedAnnotations() { return new ArrayList<>(editedAnnotations); }
    public void refreshAnnotations(Annotation... annotations) { }
    public void removeEditingAnnotation(Annotation annotation) { editedAnnotations.remove(annotation); }
    public void refresh() { }
}
