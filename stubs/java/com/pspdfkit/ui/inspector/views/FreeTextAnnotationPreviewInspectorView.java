// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView: the inspector's preview row; the preview is drawn by the renderer.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

public class FreeTextAnnotationPreviewInspectorView extends View implements PropertyInspectorView {
    public FreeTextAnnotationPreviewInspectorView(Context context, AnnotationCreationController controller) { super(context); }
    @Override public View getView() { return this; }
}
