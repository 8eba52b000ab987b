/*
 * Reads the colors and pixel sizes used to draw annotation selection borders, scale and edit
 * handles, guide lines and link annotation highlights from the current theme. Each value comes
 * from the theme's style when it defines the attribute, and otherwise from a library color or
 * dimension resource. Two TypedArrays are used in turn, and each is recycled after its reads.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class AnnotationSelectionStyle {

  /**
   * The fields are public and not final, so callers can change them after construction.
   */
  public int borderColor;

  public int borderWidth;

  public int scaleHandleColor;

  public int editHandleColor;

  public int padding;

  public int guideLineWidth;

  public int guideLineColor;

  public int guideLineIncrease;

  public int linkAnnotationBackgroundColor;

  public int linkAnnotationBorderColor;

  public int linkAnnotationHighlightBackgroundColor;

  public int linkAnnotationHighlightBorderColor;

  public AnnotationSelectionStyle(Context context) {
    final Resources resources = context.getResources();
    // With a null AttributeSet, values come from the style that pspdf__annotationSelectionStyle
    // points to in the theme, or from PSPDFKit_AnnotationSelection if the theme sets none. The
    // second argument of each getter applies only when neither style defines the attribute.
    final TypedArray selection = context.getTheme().obtainStyledAttributes(
        null, R.styleable.pspdf__AnnotationSelection,
      R.attr.pspdf__annotationSelectionStyle, R.style.PSPDFKit_AnnotationSelection);
    borderColor = selection.getColor(
        R.styleable.pspdf__AnnotationSelection_pspdf__borderColor,
        ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
    borderWidth = selection.getDimensionPixelSize(
        R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth,
        resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
    scaleHandleColor = selection.getColor(
        R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor,
        ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));
    editHandleColor = selection.getColor(
        R.styleable.pspdf__AnnotationSelection_pspdf__editHandleColor,
        ContextCompat.getColor(context, R.color.pspdf__annotation_selection_edithandle));
    padding = selection.getDimensionPixelOffset(
        R.styleable.pspdf__AnnotationSelection_pspdf__padding,
        resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));
    guideLineWidth = selection.getDimensionPixelSize(
        R.styleable.pspdf__AnnotationSelection_pspdf__guideLineWidth,
        resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_width));
    guideLineColor = selection.getColor(
        R.styleable.pspdf__AnnotationSelection_pspdf__guideLineColor,
        ContextCompat.getColor(context, R.color.pspdf__annotation_selection_guide_line_color));
    // A themed value is truncated by getDimensionPixelOffset. The fallback goes through
    // getDimensionPixelSize, which rounds and keeps any nonzero size at least one pixel.
    guideLineIncrease = selection.getDimensionPixelOffset(
        R.styleable.pspdf__AnnotationSelection_pspdf__guideLineIncrease,
        resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_increase));
    // Recycled before the second lookup, because a TypedArray must not be read after recycle.
    selection.recycle();

    // The link annotation colors come from a separate styleable resolved through
    // pspdf__annotationStyle, not from the selection style.
    final TypedArray annotation = context.getTheme().obtainStyledAttributes(
        null, R.styleable.pspdf__Annotation,
      R.attr.pspdf__annotationStyle, R.style.PSPDFKit_Annotation);
    linkAnnotationBackgroundColor = annotation.getColor(
        R.styleable.pspdf__Annotation_pspdf__linkAnnotationBackgroundColor,
        ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_background));
    linkAnnotationBorderColor = annotation.getColor(
        R.styleable.pspdf__Annotation_pspdf__linkAnnotationBorderColor,
        ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_border));
    linkAnnotationHighlightBackgroundColor = annotation.getColor(
        R.styleable.pspdf__Annotation_pspdf__linkAnnotationHighlightBackgroundColor,
        ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_highlight_background));
    linkAnnotationHighlightBorderColor = annotation.getColor(
        R.styleable.pspdf__Annotation_pspdf__linkAnnotationHighlightBorderColor,
        ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_highlight_border));
    annotation.recycle();
  }
}
