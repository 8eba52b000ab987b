/*
 * Lets the user turn on biometric unlock at login, require it again on unlock, and pick how long
 * the app may stay unlocked: immediately, one minute, fifteen minutes or one hour. onViewCreated
 * binds the views, tints the switches and restores the saved time from TouchIDPreferences by
 * showing one check image. It then wires the listeners and restores both switches. Which check
 * image is visible is the in-memory selection: onClick and setVisibility change it, and
 * setSelectedTime reads it back to save a time. The login switch gates the unlock switch through
 * enableSettings.
 */
package com.synodor.android.ui.touch_id

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.synodor.android.R
import com.synodor.android.sharedPreferences.TouchIDPreferences
import com.synodor.android.ui.ConvoBaseFragment
import com.synodor.android.ui.widget.TypefaceTextView
import com.synodor.android.util.DialogsUtil
import com.synodor.android.util.ThemeUtil

import java.util.concurrent.TimeUnit

/**
 * Serves as the click listener for the four time rows, which onViewCreated registers with this
 * fragment.
 */
class TouchIDSettingsFragment : ConvoBaseFragment(), View.OnClickListener {
    private lateinit var enableOnUnlock: SwitchCompat
    private lateinit var unlockConvoTV: TypefaceTextView
    private lateinit var requireTV: TypefaceTextView
    /**
     * The four check images hold no separate selected value; the one left VISIBLE marks the chosen
     * time.
     */
    private lateinit var oneMin: ImageView
    private lateinit var imediately: ImageView
    private lateinit var fifteenMin: ImageView
    private lateinit var oneHour: ImageView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.touchid_settings_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept local because only the listener closures below need it after setup.
        var enableOnLogin = view.findViewById<SwitchCompat>(R.id.enable_touch_id_switch)
        enableOnUnlock = view.findViewById(R.id.required_touch_id_switch)
        unlockConvoTV = view.findViewById(R.id.unlockConvo_tv)
        requireTV = view.findViewById(R.id.require_id_tv)
        imediately = view.findViewById(R.id.imediate_IV)
        oneMin = view.findViewById(R.id.one_min_IV)
        fifteenMin = view.findViewById(R.id.fiften_min_IV)
        oneHour = view.findViewById(R.id.one_hour__IV)

        // Captured by the unlock switch listener, which shows or hides the time rows.
        var optionsLL = view.findViewById<LinearLayout>(R.id.optionsLL)


        //need to add below lines to change switch color dynamically

        var states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        // The negated attribute in the first state matches an unchecked switch, so the thumb stays
        // white and the track is gray when off and the theme text color when on.
        val thumbColors = intArrayOf(Color.WHITE, Color.WHITE)

        val trackColors = intArrayOf(Color.GRAY, ThemeUtil.getTextColor(context))

        DrawableCompat.setTintList(DrawableCompat.wrap(enableOnLogin.thumbDrawable), ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(DrawableCompat.wrap(enableOnLogin.trackDrawable), ColorStateList(states, trackColors))
        DrawableCompat.setTintList(DrawableCompat.wrap(enableOnUnlock.thumbDrawable), ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(DrawableCompat.wrap(enableOnUnlock.trackDrawable), ColorStateList(states, trackColors))

        //end
        imediately.setImageDrawable(ThemeUtil.getDrawableColor(context,
            ContextCompat.getDrawable(requireContext(),R.drawable.check_share)))
        // All four rows show the same check drawable, tinted through ThemeUtil.
        oneMin.setImageDrawable(ThemeUtil.getDrawableColor(context,
            ContextCompat.getDrawable(requireContext(),R.drawable.check_share)))
        fifteenMin.setImageDrawable(ThemeUtil.getDrawableColor(context,
            ContextCompat.getDrawable(requireContext(),R.drawable.check_share)))
        oneHour.setImageDrawable(ThemeUtil.getDrawableColor(context,
            ContextCompat.getDrawable(requireContext(),R.drawable.check_share)))


        view.findViewById<LinearLayout>(R.id.imediateLL).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.oneMinLL).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.fiftenMinLL).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.one_hour_LL).setOnClickListener(this)
        // This listener is replaced further down, so the back button never reaches the login check
        // in onClick.
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)

        // A saved value of 60000 ms shows the one-minute check and 900000 ms shows fifteen
        // minutes. Any value that matches none of the three, 0 included, falls through to
        // immediately.
        if (TouchIDPreferences.getUnlockTime(requireContext()) == TimeUnit.MINUTES.toMillis(1)) {
            setVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE)
        } else if (TouchIDPreferences.getUnlockTime(requireContext()) == TimeUnit.MINUTES.toMillis(15)) {
            setVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE)
        } else if (TouchIDPreferences.getUnlockTime(requireContext()) == TimeUnit.HOURS.toMillis(1)) {
            setVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE)
        } else setVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE)

        // Attached before the switch state is restored below, so restoring a checked state can
        // fire it. When the switch turns on, the time shown by the check is saved again, because
        // turning it off cleared the saved time.
        enableOnUnlock.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                TouchIDPreferences.setTouchIDEnableOnUnlock(requireContext(), isChecked)
                if (isChecked) {
                    optionsLL.visibility = View.VISIBLE
                    setSelectedTime()
                } else {
                    optionsLL.visibility = View.GONE
                    TouchIDPreferences.clearTouchIDTimeSettings(requireContext())
                }

            }
        })


        // Without biometric hardware the switch snaps back to the stored value. Turning it on with
        // nothing enrolled sets it back to false, which fires this listener again with false and
        // so stores false and dims the unlock options before the dialog shows.
        enableOnLogin.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (BiometricAuthenticationManager.isHardWareSupported(requireContext())) {
                    if (isChecked && !BiometricAuthenticationManager.isBiometricEnrolled(requireContext())) {
                        enableOnLogin.isChecked=false
                        fingerprintDialog(getString(R.string.finger_print_not_enrolled_title),getString(R.string.finger_print_not_enrolled))
                    } else {
                        TouchIDPreferences.setTouchIDEnableOnLogin(requireContext(), isChecked)
                        // Reads the value back from preferences; it normally equals isChecked, so
                        // this does not fire the listener again.
                        enableOnLogin.isChecked=TouchIDPreferences.isTouchIDEnableOnLogin(requireContext())
                        enableSettings(isChecked)
                    }
                } else {
                    enableOnLogin.isChecked=TouchIDPreferences.isTouchIDEnableOnLogin(requireContext())
                }
            }
        })
        // Login is restored first, so its listener can run before the unlock state is set.
        // enableSettings then unchecks the unlock switch if login is off.
        enableOnLogin.isChecked=TouchIDPreferences.isTouchIDEnableOnLogin(requireContext())
        enableOnUnlock.isChecked=TouchIDPreferences.isTouchIDEnableOnUnlock(requireContext())
        enableSettings(enableOnLogin.isChecked)
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * All clicks, row taps included, are ignored while login unlock is off.
     */
    override fun onClick(v: View?) {
        if (TouchIDPreferences.isTouchIDEnableOnLogin(context)) {
            when (v?.id) {
                R.id.back_btn -> {
                    onBackPressed()
                }
                R.id.imediateLL -> {
                    setVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE)
                    // Zero stands for immediately, matching the default branch of the restore
                    // logic in onViewCreated.
                    TouchIDPreferences.setUnlockTime(requireContext(), 0)
                }
                R.id.oneMinLL -> {
                    setVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE)
                    TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.MINUTES.toMillis(1))
                }
                R.id.fiftenMinLL -> {
                    setVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE)
                    TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.MINUTES.toMillis(15))
                }
                R.id.one_hour_LL -> {
                    setVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE)
                    TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.HOURS.toMillis(1))
                }
            }
        }

    }

    /**
     * Callers pass exactly one VISIBLE and three GONE values, which keeps the single-selection
     * rule.
     */
    fun setVisibility(imediatelyVisibility: Int, oneMinuteVisibility: Int, fifteenMinutesVisibility: Int, oneHourVisibility: Int) {

        imediately.visibility = imediatelyVisibility
        oneMin.visibility = oneMinuteVisibility
        fifteenMin.visibility = fifteenMinutesVisibility
        oneHour.visibility = oneHourVisibility
    }

    /**
     * Only one check should be visible, so the order of the tests does not matter in practice. If
     * none is visible, nothing is written.
     */
    private fun setSelectedTime() {
        if (imediately.visibility == View.VISIBLE) {
            TouchIDPreferences.setUnlockTime(requireContext(), 0)
        } else if (oneMin.visibility == View.VISIBLE) {
            TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.MINUTES.toMillis(1))
        } else if (oneHour.visibility == View.VISIBLE) {
            TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.HOURS.toMillis(1))
        } else if (fifteenMin.visibility == View.VISIBLE) {
            TouchIDPreferences.setUnlockTime(requireContext(), TimeUnit.MINUTES.toMillis(15))
        }

    }

    /**
     * Alpha 0.4 dims the labels and switch. Unchecking the unlock switch fires its listener, which
     * hides the time rows and clears the saved time settings.
     */
    private fun enableSettings(isChecked: Boolean) {
        if (isChecked) {
            requireTV.alpha = 1.0f
            unlockConvoTV.alpha = 1.0f
            enableOnUnlock.isEnabled = true
            enableOnUnlock.alpha = 1.0f
        } else {
            requireTV.alpha = 0.4f
            unlockConvoTV.alpha = 0.4f
            enableOnUnlock.alpha = 0.4f
            enableOnUnlock.isEnabled = false
            enableOnUnlock.isChecked=false
        }
    }

    /**
     * Shows a single-button alert that only dismisses itself; touching outside it also cancels it.
     */
    private fun fingerprintDialog(title:String,message:String){
        val buttons = arrayOf("Ok")
        val confirmDialog = DialogsUtil.buildAlertDialog(requireContext(), message, title, object : DialogsUtil.DialogButtons(
            buttons[0],
            null,
            null
        ) {
            override fun onClick(dialog: DialogInterface, dialogAction: Int) {
                DialogsUtil.dismissDialog(dialog) }
        })
        confirmDialog.setCanceledOnTouchOutside(true)
        DialogsUtil.showDialog(confirmDialog)
    }

}
