/*
 * Shows a full-width, non-cancelable dialog with a title, a message and one OK button whose tap is
 * reported to an OnClickListener. Although the class extends Dialog, it builds and drives a
 * separate inner Dialog, so createMapAccessDeniedPopUp must run before showDialog. dismiss and
 * isDialOgShowing act on that inner dialog and tolerate it not existing yet.
 */
package com.synodor.android.ptcl_group_member_loc

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.synodor.android.R

class MapAccessDeniedPopUp(context: Context) : Dialog(context) {

    lateinit var okBtn: TextView
    lateinit var messageLL: TextView
    lateinit var title: TextView
    var listener: OnClickListener? = null
    /**
     * The dialog actually shown; null until createMapAccessDeniedPopUp runs.
     */
    var dialog: Dialog? = null

    fun createMapAccessDeniedPopUp(context: Context, listener: OnClickListener?) {
        this.listener = listener
        init(context)
    }

    private fun init(context: Context) {
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches cannot close it, so only the OK handler or dismiss ends
        // it.
        dialog!!.setCancelable(false)

        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes and overrides width and height; they are
        // applied after setContentView.
        layoutParams.copyFrom(dialog!!.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.setContentView(R.layout.map_access_denied_pop_up)
        dialog!!.window?.attributes = layoutParams

        okBtn = dialog!!.findViewById(R.id.ok_btn)
        title = dialog!!.findViewById(R.id.title)
        messageLL = dialog!!.findViewById<View>(R.id.message) as TextView

        okBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Tapping OK does not close the dialog itself; the stored listener decides what
                // follows.
                listener!!.onClickPositive()
            }
        })
    }

    fun showDialog() {
        dialog!!.show()
    }

    fun isDialOgShowing(): Boolean {
        if (dialog != null) {
            return dialog!!.isShowing
        }
        return false
    }

    /**
     * Replaces Dialog.dismiss to close only the inner dialog, and only when it exists and is
     * showing, so early or repeated calls do nothing.
     */
    override fun dismiss() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    interface OnClickListener {
        fun onClickPositive()
    }
}
