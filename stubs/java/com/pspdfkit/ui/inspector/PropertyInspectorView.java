// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.PropertyInspectorView: one row of the annotation inspector.
package com.pspdfkit.ui.inspector;

import android.view.View;

public interface PropertyInspectorView {
    View getView();
}
