package com.synodor.android.ui;

import android.view.View;

import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.UnitConversionUtils;

/**
 * Positions the snippet tooltip. what selects the action and data is a pixel offset, which must be
 * non-null for values 2 and 3.
 */
class DetailFragment$1 implements Runnable {
  final DetailFragment detailFragment;
  final int what;
  
  final Integer data;
  
  DetailFragment$1(DetailFragment paramDetailFragment, int paramInt, Integer paramInteger) {
    this.detailFragment = paramDetailFragment;
    this.what = paramInt;
    this.data = paramInteger;
  }
  
  @Override
  public void run() {
    // Value 2 shows the container, logging the event only when it was hidden, and slides the inner
    // box 48dp past data. Value 3 moves the arrow head horizontally to data. Any other value does
    // nothing.
    if (this.what == 2) {
      if (detailFragment.textSnippetTooltipContainer.getVisibility() != View.VISIBLE) {
        detailFragment.textSnippetTooltipContainer.setVisibility(View.VISIBLE);
        MixPanelEventSender.sendEvent("Show Snippet Creation Tooltip");
      }
      detailFragment.textSnippetTooltipContainerInner.animate().setDuration(100L).translationY(data.intValue() + UnitConversionUtils.dipToPixels(detailFragment.context, 48.0F));
    } else if (this.what == 3) {
      detailFragment.textSnippetTooltipArrowHead.animate().setDuration(100L).translationX(data.intValue());
    } 
  }
}
