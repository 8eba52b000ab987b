/*
 * Bottom sheet callback whose state-change and slide handlers are both empty, so attaching it
 * changes nothing.
 */
package com.synodor.android.ptcl_group_member_loc

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class UserDetailBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(view: View, state: Int) {
    }

    override fun onSlide(view: View, slideOffset: Float) {
    }
}
