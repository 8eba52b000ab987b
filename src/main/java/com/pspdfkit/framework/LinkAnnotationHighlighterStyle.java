package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * The style for the link annotation highlighter.
 */
public final class LinkAnnotationHighlighterStyle {

  /**
   * The background color of the highlight rectangles.
   */
  public int backgroundColor;

  /**
   * The border color of the highlight rectangles.
   */
  public int borderColor;

  /**
   * The border width of highlight rectangles.
   */
  public int borderWidth;

  /**
   * The padding of the highlight rectangles (the space between
   * the link and its highlight rectangle)
   */
  public int padding;

  /**
   * The animation padding of the highlight rectangle animation.
   */
  public int animationPadding;

  /**
   * The corner radius to height ratio of the rounded rectangles.
   */
  public float cornerRadiusToHeightRatio;

  /**
   * Minimal corner radius.
   */
  public int minCornerRadius;

  /**
   * Maximal corner radius.
   */
  public int maxCornerRadius;

  /**
   * Resolved from the theme's pspdf__linkAnnotationHighlighterStyle, else
   * PSPDFKit_LinkAnnotationHighlighter. Each value falls back to its own resource.
   */
  public LinkAnnotationHighlighterStyle(Context context) {
    final Resources res = context.getResources();
    final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
        null,
        R.styleable.pspdf__LinkAnnotationHighlighter,
        R.attr.pspdf__linkAnnotationHighlighterStyle,
        R.style.PSPDFKit_LinkAnnotationHighlighter);
    this.backgroundColor = typedArray.getColor(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBackgroundColor,
        ContextCompat.getColor(context, R.color.pspdf__color_highlight));
    this.borderColor = typedArray.getColor(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderColor,
        ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));
    // Border width rounds and keeps a nonzero value at least 1 px. The paddings and radii below
    // truncate to whole pixels.
    this.borderWidth = typedArray.getDimensionPixelSize(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderWidth,
        res.getDimensionPixelSize(R.dimen.pspdf__highlighted_border_width));
    this.padding = typedArray.getDimensionPixelOffset(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationPadding,
        res.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_padding));
    this.animationPadding = typedArray.getDimensionPixelOffset(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationAnimationPadding,
        res.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_animation_padding));
    // The only fallback that is a literal rather than a resource. A ratio of 0.10 on a 40 px tall
    // rectangle means a 4 px radius, before the min and max radii are considered.
    this.cornerRadiusToHeightRatio = typedArray.getFloat(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleCornerRadiusToHeightRatio, 0.10f);
    this.minCornerRadius = typedArray.getDimensionPixelOffset(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMinCornerRadius,
        res.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_min_corner_radius));
    this.maxCornerRadius = typedArray.getDimensionPixelOffset(
        R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMaxCornerRadius,
        res.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_max_corner_radius));
    // Recycled only after all reads, since the array cannot be used once recycled.
    typedArray.recycle();
  }
}
