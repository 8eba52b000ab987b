// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.ColorPickerInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class ColorPickerInspectorView extends View implements PropertyInspectorView {
    public interface ColorPickerListener {
        void onValuePicked(PropertyInspectorView inspector, int value);
    }

    private final ColorPickerListener listener;

    public ColorPickerInspectorView(Context context, List<Integer> colors, int color, ColorPickerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(int color) { if (listener != null) listener.onValuePicked(this, color); }

    @Override public View getView() { return this; }
}
