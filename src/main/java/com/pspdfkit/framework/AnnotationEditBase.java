/*
 * Base for undo edits that records which annotation they target, by page index and object number.
 */
package com.pspdfkit.framework;

public abstract class AnnotationEditBase implements UndoEdit {

    public final int pageIndex;

    public final int objectNumber;

    protected AnnotationEditBase(int pageIndex, int objectNumber) {
        this.pageIndex = pageIndex;
        this.objectNumber = objectNumber;
    }
}
