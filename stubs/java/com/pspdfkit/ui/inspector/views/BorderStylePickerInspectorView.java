// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class BorderStylePickerInspectorView extends View implements PropertyInspectorView {
    public interface BorderStylePickerListener {
        void onValuePicked(BorderStylePickerInspectorView inspector, BorderStylePreset value);
    }

    private final BorderStylePickerListener listener;

    public BorderStylePickerInspectorView(Context context, List<BorderStylePreset> presets, BorderStylePreset preset, BorderStylePickerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(BorderStylePreset preset) { if (listener != null) listener.onValuePicked(this, preset); }

    @Override public View getView() { return this; }
}
