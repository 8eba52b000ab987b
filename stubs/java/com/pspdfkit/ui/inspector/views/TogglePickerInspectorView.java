// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.TogglePickerInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class TogglePickerInspectorView extends View implements PropertyInspectorView {
    public interface TogglePickerListener {
        void onValuePicked(TogglePickerInspectorView inspector, boolean value);
    }

    private final TogglePickerListener listener;

    public TogglePickerInspectorView(Context context, boolean value, TogglePickerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(boolean value) { if (listener != null) listener.onValuePicked(this, value); }

    @Override public View getView() { return this; }
}
