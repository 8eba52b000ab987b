package com.pspdfkit.framework.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.pspdfkit.framework.utilities.DimensionUtils
import com.pspdfkit.ui.LocalizedTextView

internal class UnderlinedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LocalizedTextView(context, attrs, defStyleAttr) {
    /**
     * Stroke width, dash length and gap are all given in dp and converted with the view's context,
     * so the underline scales with screen density.
     */
    private val underlinePaint: Paint = Paint().apply {
        strokeWidth = DimensionUtils.dpToPx(context, 1f)
        style = Paint.Style.STROKE
        color = Color.BLUE
        pathEffect = DashPathEffect(
            floatArrayOf(
                DimensionUtils.dpToPx(context, 2f),
                DimensionUtils.dpToPx(context, 2f)
            ), 0f
        )
    }

    /**
     * Reused for every line in each onDraw call, so drawing allocates no new rectangle.
     */
    private val textBounds = Rect()

    var underLineColor: Int
        get() = underlinePaint.color
        set(color) {
            underlinePaint.color = color
            // Forces a redraw so the new colour shows at once.
            invalidate()
        }

    init {
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val numLines = lineCount
        val paint = underlinePaint
        for (i in 0 until numLines) {
            // getLineBounds fills textBounds with the line's horizontal extent and returns that
            // line's baseline y.
            val baseline = getLineBounds(i, textBounds)
            canvas.drawLine(
                textBounds.left.toFloat(),
                baseline + DimensionUtils.dpToPx(context, 2f),
                textBounds.right.toFloat(),
                baseline + DimensionUtils.dpToPx(context, 2f),
                paint
            )
        }
        // Drawing the lines first means the text is painted on top of them.
        super.onDraw(canvas)
    }
}
