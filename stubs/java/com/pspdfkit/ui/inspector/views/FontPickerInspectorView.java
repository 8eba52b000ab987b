// Stand-in for the PDF SDK's com.pspdfkit.ui.inspector.views.FontPickerInspectorView: the inspector row that picks a font.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

public class FontPickerInspectorView extends View implements PropertyInspectorView {
    public interface FontPickerListener {
        void onFontSelected(Font font);
    }

    private final FontPickerListener listener;

    public FontPickerInspectorView(Context context, List<Font> fonts, Font font, FontPickerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setValue(Font font) { if (listener != null) listener.onFontSelected(font); }
    @Override public View getView() { return this; }
}
