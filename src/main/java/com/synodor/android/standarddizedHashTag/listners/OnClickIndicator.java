/*
 * Callbacks for tapping a drawer item's text and for toggling an indicator at a list position.
 */
package com.synodor.android.standarddizedHashTag.listners;

import com.synodor.android.model.LeftDrawerListItem;

public interface OnClickIndicator {
    void onClickText(LeftDrawerListItem item, String title, String tag);

    void OnIndicatorClick(boolean isShow, int position);
}
