/*
 * Resolves the colors used to highlight form fields, selected choice items, touched elements and
 * the borders of selected or required text fields from the theme. Each color falls back to a
 * library color resource when the style does not set it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class FormSelectionStyle {

  /**
   * The theme lookup uses these three constants, with the theme's pspdf__formSelectionStyle first
   * and PSPDFKit_FormSelection as the default style.
   */
  private static final int[] styleableAttributes = R.styleable.pspdf__FormSelection;
  private static final int defaultStyleAttribute = R.attr.pspdf__formSelectionStyle;
  private static final int defaultStyleResource = R.style.PSPDFKit_FormSelection;

  /**
   * All six colors are final and fixed at construction, so a theme change needs a new instance.
   */
  public final int highlightColor;

  public final int itemHighlightColor;

  public final int selectedTextElementBackgroundColor;

  public final int touchedFormElementHighlightColor;

  public final int selectedTextElementBorderColor;

  public final int requiredTextElementBorderColor;

  public FormSelectionStyle(Context context) {
    final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
        null,
        styleableAttributes,
        defaultStyleAttribute,
        defaultStyleResource);

    highlightColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__highlightColor,
        ContextCompat.getColor(context, R.color.pspdf__form_highlight_color));

    itemHighlightColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__itemHighlightColor,
        ContextCompat.getColor(context, R.color.pspdf__selected_choice_form_item_highlight_color));

    selectedTextElementBackgroundColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBackgroundColor,
        ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_background_color));

    touchedFormElementHighlightColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__touchedFormElementHighlightColor,
        ContextCompat.getColor(context, R.color.pspdf__touched_form_element_highlight_color));

    selectedTextElementBorderColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBorderColor,
        ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_border_color));

    requiredTextElementBorderColor = typedArray.getColor(
        R.styleable.pspdf__FormSelection_pspdf__requiredTextElementBorderColor,
        ContextCompat.getColor(context, R.color.pspdf__required_text_form_element_border_color));

    // Recycled after the last read; the TypedArray must not be used after this.
    typedArray.recycle();
  }
}
