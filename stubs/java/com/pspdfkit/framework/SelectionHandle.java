// Stand-in for the PDF SDK's com.pspdfkit.framework.SelectionHandle (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

/** A handle of a text selection; the stand-in has no text selection, so nothing is dragged. */
public class SelectionHandle {
    public enum DragStatus { NO_DRAG, DRAGGING_LEFT, DRAGGING_RIGHT }

    public interface DragListener {
        void onDragStatusChanged(DragStatus dragStatus);
    }
}
