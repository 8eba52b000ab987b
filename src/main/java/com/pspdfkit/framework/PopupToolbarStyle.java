/*
 * Reads the popup toolbar's background color and its normal and disabled item tints from the
 * current theme. Each falls back to a library color resource when the theme does not set it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class PopupToolbarStyle {
    private static final int DEFAULT_STYLE_ATTR = R.attr.pspdf__popupToolbarStyle;
    private static final int DEFAULT_STYLE_RES = R.style.PSPDFKit_PopupToolbar;
    private static final int[] STYLEABLE = R.styleable.pspdf__PopupToolbar;
    public final int backgroundColor;
    public final int itemTint;
    public final int itemTintDisabled;

    public PopupToolbarStyle(Context context) {
        context.getResources();
        // With no AttributeSet, values come from the style the theme sets in
        // pspdf__popupToolbarStyle, or from PSPDFKit_PopupToolbar otherwise. The array is recycled
        // once all three colors are read.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, STYLEABLE, DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES);
        this.backgroundColor = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_background_color));
        this.itemTint = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTint, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_item_tint));
        this.itemTintDisabled = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTintDisabled, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_item_tint_disabled));
        obtainStyledAttributes.recycle();
    }
}
