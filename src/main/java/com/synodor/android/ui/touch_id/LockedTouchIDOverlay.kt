/*
 * Full-screen dialog that locks the screen until a biometric check passes. Creating the dialog
 * starts a BiometricAuthenticationManager prompt at once. Success, or having no enrolled
 * biometrics, dismisses the dialog and notifies the DialogListener. A cancel shows a retry button,
 * and a lockout shows red error text. A temporary lockout prompts again after 30 seconds, and back
 * asks the listener to finish the activity. The view fields are bound in onCreateDialog and shared
 * with the prompt callbacks.
 */
package com.synodor.android.ui.touch_id

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.synodor.android.R
import com.synodor.android.ui.widget.TypefaceTextView
import com.synodor.android.util.ThemeUtil
import java.util.concurrent.TimeUnit

class LockedTouchIDOverlay(var dialogListener: DialogListener) : DialogFragment() {

    private lateinit var biometricAuthenticationManager: BiometricAuthenticationManager
    /**
     * When false, neither creating the dialog nor resume starts a prompt, and
     * biometricAuthenticationManager stays uninitialised.
     */
    var showFingerIDDialog = true

    private lateinit var touchIdTv: TypefaceTextView
    private lateinit var lockedLL: LinearLayout
    private lateinit var msgTV: TypefaceTextView
    private lateinit var titleTV: TypefaceTextView
    private lateinit var errorMsgTV: TypefaceTextView
    private var lockTime: Long = 0
    private lateinit var errorIcon: ImageView


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.touch_id_block_layout)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Because the dialog is not cancelable, back and outside taps don't dismiss it; the key
        // listener below handles back.
        dialog.setCancelable(false)
        // The prompt starts before the views below are looked up; its callbacks, which use those
        // views, are posted later on the main thread.
        if (showFingerIDDialog) {
            showTouchIDDialog()
        }

        lockedLL = dialog.findViewById(R.id.lockedLL)
        touchIdTv = dialog.findViewById(R.id.touch_id_tv)
        titleTV = dialog.findViewById(R.id.titleTV)
        msgTV = dialog.findViewById(R.id.msgTV)
        errorMsgTV = dialog.findViewById(R.id.errorMsgTV)
        errorIcon = dialog.findViewById(R.id.error_icon)

        //Change ThemeColor for FingerBtn
        touchIdTv.setTextColor(ThemeUtil.getThemeColor(context))


        touchIdTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                resume()
            }
        })

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
                var res = false
                // Back finishes the host through the listener and consumes the event; other keys
                // return false and get default handling.
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogListener.finishActivity()
                    res = true
                }
                return res
            }
        })
        return dialog
    }

    private fun showTouchIDDialog() {
        // Each call builds a fresh manager and prompt, replacing the previous one, so cancelAuth
        // only reaches the latest.
        biometricAuthenticationManager = BiometricAuthenticationManager(this, object : BiometricCallback {
            override fun onNoBiometricExist() {
                dismiss()
                dialogListener.onDismiss()
            }

            override fun onBiometricAuthSuccess() {
                dismiss()
                dialogListener.onDismiss()
            }

            // A permanent lockout hides the retry button and schedules no retry, so the overlay
            // stays locked until back finishes the activity.
            override fun onErrorLockPermanent() {
                lockedLL.visibility = View.VISIBLE
                errorMsgTV.setTextColor(Color.RED)
                errorMsgTV.text = getString(R.string.to_many_attempts_disable)
                touchIdTv.visibility = View.GONE
                msgTV.visibility = View.GONE
                errorMsgTV.visibility = View.VISIBLE
                errorIcon.visibility = View.VISIBLE
            }

            override fun onCancelButtonClick() {
                showDialogContent()
            }

            override fun canceledByUser() {
                showDialogContent()
            }

            // A temporary lockout shows red errors without the retry button, then ThirtySecPasses
            // prompts again after 30 seconds.
            override fun onErrorLock() {
                lockedLL.visibility = View.VISIBLE
                lockTime = System.currentTimeMillis()
                errorMsgTV.setTextColor(Color.RED)
                msgTV.setTextColor(Color.RED)
                errorMsgTV.text = getString(R.string.too_many_attempts_30_sec)
                msgTV.text = getString(R.string.finger_print_sensor)
                touchIdTv.visibility = View.GONE
                errorMsgTV.visibility = View.VISIBLE
                msgTV.visibility = View.VISIBLE
                errorIcon.visibility = View.VISIBLE
                ThirtySecPasses()
            }

            override fun onBiometricAuthFailed() {
            }
        })
        biometricAuthenticationManager.showTouchIDDialog()
    }

    /**
     * Restores the neutral state after a cancel: black title and message, retry button visible,
     * and error text and icon hidden.
     */
    private fun showDialogContent() {
        lockedLL.visibility = View.VISIBLE
        titleTV.setTextColor(Color.BLACK)
        msgTV.setTextColor(Color.BLACK)
        msgTV.visibility = View.VISIBLE
        titleTV.visibility = View.VISIBLE
        touchIdTv.visibility = View.VISIBLE
        errorMsgTV.visibility = View.GONE
        errorIcon.visibility = View.GONE
    }

    fun resume() {
        // isAdded keeps a delayed retry or a button click from prompting once the overlay has been
        // removed.
        if (showFingerIDDialog && isAdded) {
            showTouchIDDialog()
        }
    }

    /**
     * A prompt must have been started first; if showTouchIDDialog never ran, reading the lateinit
     * field throws.
     */
    fun cancelAuth() {
        biometricAuthenticationManager.cancelTouchPrompt()
    }

    private fun ThirtySecPasses() {
        // Handler() binds to the calling thread's looper; it is called from a prompt callback,
        // which runs on the main thread, so resume runs there too.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                resume()
            }
        }, TimeUnit.SECONDS.toMillis(30))
    }

    /**
     * The host implements this: finishActivity on back press, and onDismiss once the lock is
     * lifted.
     */
    interface DialogListener {
        fun finishActivity()
        fun onDismiss()
    }
}
