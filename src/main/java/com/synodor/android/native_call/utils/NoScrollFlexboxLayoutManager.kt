/*
 * Wraps FlexboxLayoutManager with a flag that turns scrolling on and off; scrolling is allowed at
 * start, and the two methods switch it.
 */
package com.synodor.android.native_call.utils

import android.content.Context

import com.google.android.flexbox.FlexboxLayoutManager

class NoScrollFlexboxLayoutManager(context: Context) : FlexboxLayoutManager(context) {

    private var scrollable = true

    fun enableScrolling() {
        scrollable = true
    }

    fun disableScrolling() {
        scrollable = false
    }

    /**
     * Scrolling needs both the base layout direction and the flag, so disabling blocks scrolling
     * on both axes.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && scrollable
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && scrollable
    }
}
