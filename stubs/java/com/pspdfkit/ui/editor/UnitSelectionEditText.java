// Stand-in for the PDF SDK's com.pspdfkit.ui.editor.UnitSelectionEditText: a number field shown with its unit; an entered value is clamped and reported.
package com.pspdfkit.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class UnitSelectionEditText extends AppCompatEditText {
    public interface UnitSelectionListener {
        void onValueSet(UnitSelectionEditText sender, int value);
    }

    private String format = "%d";
    private int min;
    private int max = Integer.MAX_VALUE;
    private UnitSelectionListener listener;

    public UnitSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                focusCheck();
                clearFocus();
            }
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) focusCheck(); });
    }

    public void setUnitLabel(String format, int value, int min, int max, UnitSelectionListener listener) {
        this.format = format;
        this.min = min;
        this.max = max;
        this.listener = listener;
        setTextToFormat(value);
    }

    public void setTextToFormat(int value) { setText(String.format(format, value)); }

    /** Reads the number typed so far and reports it, clamped to the allowed range. */
    public void focusCheck() {
        String digits = String.valueOf(getText()).replaceAll("[^0-9-]", "");
        if (digits.isEmpty() || "-".equals(digits)) return;
        int value = Math.max(min, Math.min(max, Integer.parseInt(digits)));
        setTextToFormat(value);
        if (listener != null) listener.onValueSet(this, value);
    }
}
