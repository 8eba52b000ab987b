// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.SliderPickerInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class SliderPickerInspectorView extends View implements PropertyInspectorView {
    public interface SliderPickerListener {
        void onValuePicked(SliderPickerInspectorView inspector, int value);
    }

    private final SliderPickerListener listener;
    private int value;

    public SliderPickerInspectorView(Context context, int min, int max, int value, SliderPickerListener listener) {
        super(context);
        this.value = value;
        this.listener = listener;
    }

    public void setValue(int value) {
        this.value = value;
        if (listener != null) listener.onValuePicked(this, value);
    }

    @Override public View getView() { return this; }
}
