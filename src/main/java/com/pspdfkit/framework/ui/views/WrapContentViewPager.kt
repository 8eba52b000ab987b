/*
 * Measures each page child with unbounded height and forces the pager to the resulting height, so
 * the pager wraps its content instead of filling the space it is given. Selecting a page requests
 * a new layout so this measurement runs again. Setting pagingEnabled to false makes both touch
 * handlers return false, so swipes do not change pages.
 */
package com.pspdfkit.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.max

/**
 * Makes the view pager resize itself to the size of the visible view. It also supports disabling swipe gestures.
 */
internal class WrapContentViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    /**
     * When false, touches are neither intercepted from children nor handled by the pager.
     */
    var pagingEnabled = true

    init {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The measured height depends on currentItem, so each selection needs a new layout
            // pass.
            override fun onPageSelected(position: Int) {
                requestLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) { // No children yet: fall back to the default measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An unspecified height lets each child report its full desired height, while the
            // width spec is passed through unchanged.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // The child at index currentItem resets the running height to its own; children after
            // it can only raise it.
            if (i == currentItem) {
                height = child.measuredHeight
            } else {
                height = max(height, child.measuredHeight)
            }
        }

        // A result of 0, for example with no children, keeps the original spec instead of forcing
        // zero height. For example, children of 120 and 80 px with currentItem 0 give an exact 120
        // px.
        val constrainedHeightMeasureSpec =
            if (height != 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else heightMeasureSpec

        super.onMeasure(widthMeasureSpec, constrainedHeightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onTouchEvent(event) else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onInterceptTouchEvent(event) else false
    }

}
