/*
 * Extends EditTextNoExtractUi so that each selection or cursor change is passed, after the
 * framework's own handling, to at most one listener that the caller can set.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 *  This class can be used as Edit text where you rely on getting selection change
 *  callbacks.
 */
public class SelectionEnabledEditText extends EditTextNoExtractUi {

  /**
   * Null until set, and then selection changes are only handled by the framework.
   */
  private OnSelectionChangeListener onSelectionChangeListener;

  public interface OnSelectionChangeListener {
    void onSelectionChanged(int selStart, int selEnd);
  }

  public SelectionEnabledEditText(Context context) {
    super(context);
  }

  public SelectionEnabledEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SelectionEnabledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    // The superclass runs first, so the view's selection is already updated when the listener is
    // called.
    super.onSelectionChanged(selStart, selEnd);
    if (onSelectionChangeListener != null) {
      onSelectionChangeListener.onSelectionChanged(selStart, selEnd);
    }
  }

  /**
   * Replaces any earlier listener, since only one is kept; passing null stops the callbacks.
   */
  public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
    this.onSelectionChangeListener = onSelectionChangeListener;
  }
}
