package com.synodor.rewardsbadge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the badges of a RewardsBadgeView: every badge after the first is shifted by leftOffset
 * pixels (a negative offset overlaps them).
 */
class BadgeItemsDecorator(private val leftOffset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = leftOffset
    }
}
