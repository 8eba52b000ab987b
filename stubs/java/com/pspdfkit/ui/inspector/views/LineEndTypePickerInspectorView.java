// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class LineEndTypePickerInspectorView extends View implements PropertyInspectorView {
    public interface LineEndTypePickerListener {
        void onValuePicked(LineEndTypePickerInspectorView inspector, LineEndType value);
    }

    private final LineEndTypePickerListener listener;

    public LineEndTypePickerInspectorView(Context context, String title, List<LineEndType> types, LineEndType value, LineEndTypePickerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(LineEndType value) { if (listener != null) listener.onValuePicked(this, value); }

    @Override public View getView() { return this; }
}
