/*
 * Draws a mono 16-bit sample buffer as one polyline across the view's width, or a flat line
 * through the vertical center when there is nothing to draw. setSamples rebuilds the shared path
 * and schedules a redraw, and onDraw only strokes whatever path is current using the shared paint.
 * Samples passed before layout gives the view a width leave the path empty.
 */
package com.pspdfkit.framework.ui.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.nio.ByteBuffer

/**
 * Waveform view for displaying simple waveform path.
 */
internal class AudioVisualizerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint: Paint
    private val path: Path
    fun setWaveformColor(waveformColor: Int) {
        paint.color = waveformColor
    }

    fun setSamples(samples: ByteBuffer?) {
        path.reset()
        // At least 2 bytes are needed to hold one 16-bit sample; otherwise the path stays reset
        // and onDraw shows the center line.
        if (samples != null && width != 0 && samples.remaining() >= 2) {
            val dataBuffer = samples.asShortBuffer()
            val numChannels = 1
            val bufferLength = dataBuffer.limit() / numChannels
            val viewWidth = width
            val viewHeight = height
            val halfViewHeight = viewHeight / 2.0f
            for (ix in 0 until viewWidth) {
                // Maps columns to samples proportionally: with width 100 and 1000 samples, column
                // 50 reads sample 500, and the index stays below bufferLength.
                val sampleIndex = (ix.toFloat() / viewWidth * bufferLength).toInt() * numChannels
                val coef = dataBuffer[sampleIndex] / 32767.0f
                // Sample 32767 maps to y 0 (top), 0 to the center, and -32768 to just below the
                // bottom edge.
                val y = halfViewHeight - coef * halfViewHeight
                if (ix == 0) {
                    path.moveTo(ix.toFloat(), y)
                } else {
                    path.lineTo(ix.toFloat(), y)
                }
            }
        }
        // postInvalidate also works when called off the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!path.isEmpty) {
            canvas.drawPath(path, paint)
        } else {
            val vertCenter = height / 2.0f
            canvas.drawLine(0f, vertCenter, width.toFloat(), vertCenter, paint)
        }
    }

    init {
        path = Path()
        paint = Paint()
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.isAntiAlias = true
    }
}
