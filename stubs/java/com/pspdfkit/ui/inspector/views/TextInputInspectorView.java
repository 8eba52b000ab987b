// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.TextInputInspectorView: one row of the annotation inspector; a picked value goes to its listener.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

public class TextInputInspectorView extends View implements PropertyInspectorView {
    public interface TextInputListener {
        void onValuePicked(TextInputInspectorView inspector, String value);
    }

    private final TextInputListener listener;

    public TextInputInspectorView(Context context, String value, TextInputListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(String value) { if (listener != null) listener.onValuePicked(this, value); }

    @Override public View getView() { return this; }
}
