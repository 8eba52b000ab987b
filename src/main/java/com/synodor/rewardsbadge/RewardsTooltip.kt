/*
 * Wraps one PopupWindow that shows a badge's name and description below an anchor view. The owner
 * sets rewardsBadge and then calls show. Each show inflates fresh content, styles it with the
 * background drawable and arrow tint passed in, and positions the arrow once layout has run.
 * isShowing and dismiss act on the same PopupWindow.
 */
package com.synodor.rewardsbadge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

class RewardsTooltip(
    private val context: Context,
    var tootTipBgColor: Drawable,
    var parentView: FrameLayout,
    var toolTipArrowColor: Int
) {
    /**
     * Must be assigned before show, which reads its name and description.
     */
    lateinit var rewardsBadge: RewardsBadge
    var toolTipPopupWindow: PopupWindow = PopupWindow(context)

    fun isShowing(): Boolean = toolTipPopupWindow.isShowing

    fun dismiss() {
        toolTipPopupWindow.dismiss()
    }

    fun show(anchorView: View) {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.rewards_tooltip_layout, null, false)
        toolTipPopupWindow.contentView = view
        val rewardName: TextView = view.findViewById(R.id.reward_name)
        val rewardDescription: TextView = view.findViewById(R.id.reward_description)
        val linearLayout: View = view.findViewById(R.id.linear)
        linearLayout.background = tootTipBgColor
        val arrowIndicator: ImageView = view.findViewById(R.id.arrow)
        arrowIndicator.setColorFilter(toolTipArrowColor)
        rewardName.text = rewardsBadge.badgeName
        rewardDescription.text = rewardsBadge.badgeDescription
        // Shift the arrow so it points at a third of the anchor's width
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after layout, so screen positions are known. The delta moves the arrow from its
            // own x to a point a third of the way into the anchor. For example, an anchor at x=100
            // with width 90 and an arrow at x=40 give 100 - 40 + 30 = 90. The shift is applied
            // only when a third of the anchor width and the delta are both nonzero.
            override fun onGlobalLayout() {
                val arrowIndicatorXY = IntArray(2)
                arrowIndicator.getLocationOnScreen(arrowIndicatorXY)
                val view2XY = IntArray(2)
                anchorView.getLocationOnScreen(view2XY)
                val deltaXForArrow = view2XY[0] - arrowIndicatorXY[0] + anchorView.width / 3
                if (arrowIndicatorXY[0] + anchorView.width / 3 != arrowIndicatorXY[0] && deltaXForArrow != 0) {
                    arrowIndicator.translationX = deltaXForArrow.toFloat()
                }
            }
        })
        // A transparent popup background leaves only the inflated layout's own background and
        // arrow visible. showAsDropDown places the popup below the anchor.
        toolTipPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipPopupWindow.isTouchable = true
        toolTipPopupWindow.isOutsideTouchable = true
        toolTipPopupWindow.showAsDropDown(anchorView)
    }
}
