/*
 * Lets the user pick a color with three sliders in HSL or RGB mode, or with a hex text entry and a
 * clipboard paste button. pickedColor holds the color: user input goes through pickColorFromInputs
 * into it and on to the listener, while the currentColor setter and mode switches go the other
 * way, through updateSliderValues, into the controls. Every mode change is applied by the radio
 * group's checked-change listener, which relabels the sliders and refreshes the controls. init
 * must find all views before it calls setupHslMode.
 */
package com.pspdfkit.framework.ui.inspector

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.framework.ui.views.ValueSliderView
import com.pspdfkit.framework.utilities.ColorStringUtils
import com.pspdfkit.framework.utilities.LocalizationUtils

internal class CustomColorPicker(context: Context) : LinearLayout(context, null, 0) {

    /**
     * Line with 3 sliders and a switch to change between HSL, RGB and HEX modes.
     */
    private val sliderContainer: View
    private val firstSlider: ValueSliderView
    private val secondSlider: ValueSliderView
    private val thirdSlider: ValueSliderView
    private val modeSwitcher: RadioGroup

    /**
     * Line with a HEX entry and a button to take the color from the clipboard.
     */
    private val hexContainer: View
    /**
     * Shows the invalid-value error under the hex entry; a later successful parse clears it.
     */
    private val hexEntryLayout: TextInputLayout
    private val hexEntry: EditText
    private val pasteHexButton: Button
    private val clipboardManager: ClipboardManager

    /**
     * The internally stored color.
     */
    private var pickedColor = Color.RED

    /**
     * This listener is called whenever the picked color is modified by the user with the UI.
     */
    var listener: OnColorPickedListener? = null

    /**
     * The setter refreshes the controls only when the value differs and never calls the listener
     * itself.
     */
    var currentColor: Int
        get() = pickedColor
        set(value) {
            val changed = pickedColor != value
            pickedColor = value
            if (changed) {
                updateSliderValues()
            }
        }

    /**
     * Checking an id fires the checked-change listener set in init, which runs the matching mode
     * setup; an id outside the three modes leaves the controls unchanged.
     */
    fun setCurrentMode(mode: Int) = modeSwitcher.check(mode)

    fun getCurrentMode() = modeSwitcher.checkedRadioButtonId

    private fun setupHslMode() {
        sliderContainer.visibility = View.VISIBLE
        hexContainer.visibility = View.INVISIBLE
        // Hue uses degrees 0–360 as ColorUtils does, while saturation and lightness are scaled
        // from 0..1 to 0–100.
        firstSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_picker_hue), 360)
        secondSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_picker_saturation), 100)
        thirdSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_picker_lightness), 100)
        // RadioGroup ignores a check of the already-checked id, so this does not re-enter the
        // listener that called this method.
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hsl)
        updateSliderValues()
    }

    private fun updateSliderValues() {
        val mode = modeSwitcher.checkedRadioButtonId
        when {
            mode == R.id.pspdf__custom_color_picker_hsl -> {
                val hslColor = FloatArray(3)
                ColorUtils.colorToHSL(pickedColor, hslColor)
                // Values are truncated, not rounded, so reading the sliders back can shift the
                // color slightly; pure red gives 0, 100, 50.
                firstSlider.setValue(hslColor[0].toInt(), false)
                secondSlider.setValue((hslColor[1] * 100).toInt(), false)
                thirdSlider.setValue((hslColor[2] * 100).toInt(), false)
            }
            mode == R.id.pspdf__custom_color_picker_rgb -> {
                firstSlider.setValue(Color.red(pickedColor), false)
                secondSlider.setValue(Color.green(pickedColor), false)
                thirdSlider.setValue(Color.blue(pickedColor), false)
            }
            mode == R.id.pspdf__custom_color_picker_hex -> hexEntry.setText(ColorStringUtils.toHexString(pickedColor, false, false))
        }
    }

    private fun switchToRgbMode() {
        sliderContainer.visibility = View.VISIBLE
        hexContainer.visibility = View.INVISIBLE
        firstSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_red), 255)
        secondSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_green), 255)
        thirdSlider.setLabelAndMax(LocalizationUtils.getString(context, R.string.pspdf__color_blue), 255)
        modeSwitcher.check(R.id.pspdf__custom_color_picker_rgb)
        updateSliderValues()
    }

    private fun switchToHexMode() {
        // INVISIBLE keeps the hidden row's space, so switching modes does not resize the picker.
        sliderContainer.visibility = View.INVISIBLE
        hexContainer.visibility = View.VISIBLE
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hex)
        updateSliderValues()
    }

    /**
     * Updates the internal stored color and notifies the related listener.
     */
    private fun pickColorFromInputs() {
        val mode = modeSwitcher.checkedRadioButtonId
        when {
            mode == R.id.pspdf__custom_color_picker_hsl -> {
                // Reverses the slider scaling: sliders 120, 100, 50 become [120, 1.0, 0.5], which
                // is opaque pure green.
                val hslColor = floatArrayOf(
                    firstSlider.value.toFloat(),
                    secondSlider.value / 100f,
                    thirdSlider.value / 100f
                )
                pickedColor = ColorUtils.HSLToColor(hslColor)
            }
            mode == R.id.pspdf__custom_color_picker_rgb -> {
                // Color.rgb always sets alpha to 255, so any alpha in the previous color is lost.
                pickedColor = Color.rgb(firstSlider.value, secondSlider.value, thirdSlider.value)
            }
            mode == R.id.pspdf__custom_color_picker_hex -> {
                try {
                    // parseColor needs the '#' prefix; on failure pickedColor keeps its previous
                    // value.
                    pickedColor = Color.parseColor("#" + hexEntry.text.toString())
                    hexEntryLayout.error = null
                } catch (e: IllegalArgumentException) {
                    hexEntryLayout.error = LocalizationUtils.getString(context, R.string.pspdf__color_picker_invalid_color_value)
                }
            }
        }
        // Also runs after a failed hex parse, so the listener then receives the unchanged previous
        // color.
        listener?.onColorPicked(pickedColor)
    }

    /**
     * Listener called whenever the picked color gets changed by using the color picker.
     */
    interface OnColorPickedListener {
        fun onColorPicked(color: Int)
    }

    init {
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        LayoutInflater.from(context).inflate(R.layout.pspdf__custom_color_picker, this)
        orientation = VERTICAL
        sliderContainer = findViewById(R.id.pspdf__slider_container)
        firstSlider = findViewById(R.id.pspdf__custom_color_slider_1)
        // The new value is ignored; the color is recomputed from all three sliders together.
        firstSlider.listener = { value -> pickColorFromInputs() }
        secondSlider = findViewById(R.id.pspdf__custom_color_slider_2)
        secondSlider.listener = { value -> pickColorFromInputs() }
        thirdSlider = findViewById(R.id.pspdf__custom_color_slider_3)
        thirdSlider.listener = { value -> pickColorFromInputs() }
        modeSwitcher = findViewById(R.id.pspdf__custom_color_picker_switcher)
        modeSwitcher.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.pspdf__custom_color_picker_hsl -> setupHslMode()
                R.id.pspdf__custom_color_picker_rgb -> switchToRgbMode()
                R.id.pspdf__custom_color_picker_hex -> switchToHexMode()
                else -> {
                }
            }
        }
        hexContainer = findViewById(R.id.pspdf__hex_container)
        hexEntryLayout = findViewById(R.id.pspdf__hex_entry_container)
        hexEntry = findViewById(R.id.pspdf__hex_entry)
        // Returning false leaves the action unconsumed, so the editor still handles it as usual.
        hexEntry.setOnEditorActionListener { textView, actionId, keyEvent -> // Re-read the color on any editor action.
            pickColorFromInputs()
            false
        }
        pasteHexButton = findViewById(R.id.pspdf__paste_hex_button)
        pasteHexButton.setOnClickListener { view ->
            val clip = clipboardManager.primaryClip
            // Only plain-text or HTML clips are read, and only their first item; other clips are
            // ignored silently.
            if (clip != null && (clip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
                val item = clip.getItemAt(0)
                var text: CharSequence = item.text
                try {
                    if (!text.startsWith('#')) {
                        // Start the text with a '#', otherwise the color-parsing helper will not actually work.
                        text = "#$text"
                    }
                    // The setter refreshes the controls only when the color changed, so the next
                    // call refreshes them anyway, and the listener is fired here because the
                    // setter does not.
                    currentColor = Color.parseColor(text.toString())
                    updateSliderValues()
                    // Fire color picked listener.
                    listener?.onColorPicked(currentColor)
                } catch (e: IllegalArgumentException) {
                    // not a color code...
                    Toast.makeText(getContext(), LocalizationUtils.getString(getContext(), R.string.pspdf__color_picker_invalid_color_value), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // A direct call gives the sliders HSL labels and values for the initial red even if the
        // layout already checks HSL, a case where check would not fire the listener.
        setupHslMode()
    }
}
