package com.synodor.android.ui;

import android.view.View;

import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.UnitConversionUtils;

/**
 * Positions the snippet tooltip. action selects what moves and offset is a pixel offset, which must be
 * non-null for values 2 and 3.
 */
class SnippetTooltipMover implements Runnable {
  final DetailFragment detailFragment;
  final int action;
  
  final Integer offset;
  
  SnippetTooltipMover(DetailFragment detailFragment, int action, Integer offset) {
    this.detailFragment = detailFragment;
    this.action = action;
    this.offset = offset;
  }
  
  @Override
  public void run() {
    // Value 2 shows the container, logging the event only when it was hidden, and slides the inner
    // box 48dp past offset. Value 3 moves the arrow head horizontally to offset. Any other value does
    // nothing.
    if (this.action == 2) {
      if (detailFragment.textSnippetTooltipContainer.getVisibility() != View.VISIBLE) {
        detailFragment.textSnippetTooltipContainer.setVisibility(View.VISIBLE);
        MixPanelEventSender.sendEvent("Show Snippet Creation Tooltip");
      }
      detailFragment.textSnippetTooltipContainerInner.animate().setDuration(100L).translationY(offset.intValue() + UnitConversionUtils.dipToPixels(detailFragment.context, 48.0F));
    } else if (this.action == 3) {
      detailFragment.textSnippetTooltipArrowHead.animate().setDuration(100L).translationX(offset.intValue());
    } 
  }
}
