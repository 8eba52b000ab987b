/*
 * Combines a label, a seek bar and a unit text field into one vertical control for choosing an
 * integer between 0 and a maximum. setLabelAndMax must be called first: it sets the range, wires
 * both input widgets to setValue and resets the value to 0 without notifying. Edits from either
 * widget go through setValue, which clamps the number, syncs both widgets and reports it to
 * listener. Calls with triggerListener false skip both the clamping and the report.
 */
package com.pspdfkit.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.framework.utilities.GeometryUtils
import com.pspdfkit.ui.editor.UnitSelectionEditText

internal class ValueSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    private val label: TextView
    private val seekBar: SeekBar
    private val unitEditText: UnitSelectionEditText
    /**
     * Added to the seek bar progress to get the value; setLabelAndMax sets it to 0, so the value
     * equals the progress.
     */
    private var valueOffset: Int = 0
    private var maxValue: Int = 0

    var listener: ((value: Int) -> Unit)? = null

    val value: Int
        get() = seekBar.progress + valueOffset

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__value_slider, this)
        orientation = LinearLayout.VERTICAL
        label = findViewById(R.id.pspdf__sliderLabel)
        seekBar = findViewById(R.id.pspdf__sliderSeekBar)
        unitEditText = findViewById(R.id.pspdf__sliderUnitEditText)
    }

    fun setLabelAndMax(labelText: String, max: Int) {
        valueOffset = 0
        maxValue = max
        label.text = labelText
        // Text entries pass through setValue with notification on, so typing 150 with a max of 100
        // clamps to 100 and reports 100.
        unitEditText.setUnitLabel("%d", 0, 0, max, object : UnitSelectionEditText.UnitSelectionListener {
            override fun onValueSet(sender: UnitSelectionEditText, pixels: Int) {
                setValue(pixels, true)
            }
        })
        seekBar.max = max + valueOffset
        seekBar.setOnSeekBarChangeListener(SeekBarListener(max))
        setValue(0, false)
    }

    fun setValue(value: Int, triggerListener: Boolean) {
        var value = value
        if (triggerListener) {
            value = GeometryUtils.clamp(value, valueOffset, maxValue)
        }
        // Moving the progress here triggers onProgressChanged with fromUser false, so that
        // callback does not notify the listener a second time.
        seekBar.progress = value - valueOffset
        unitEditText.setTextToFormat(value)
        if (triggerListener) {
            listener?.invoke(value)
        }
    }

    private inner class SeekBarListener(private val max: Int) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // fromUser becomes triggerListener, so only drags by the user reach the listener. For
            // example, dragging to progress 40 yields value 40.
            setValue(GeometryUtils.clamp(progress + valueOffset, valueOffset, max), fromUser)
            unitEditText.focusCheck()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
