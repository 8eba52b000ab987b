package com.pspdfkit.framework

import androidx.core.graphics.ColorUtils
import java.util.ArrayList

/**
 * Simple class to generate a palette for each color.
 */
internal class ColorPalette {
    companion object {
        /**
         * Will generate a color palette for the input color.
         *
         * @param color Basis color.
         * @return List of colors sorted from dark to light, followed by hue variations for non-grayscale colors.
         */

        fun generateShades(color: Int): List<Int> {
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(color, hsl)

            val colors = ArrayList<Int>()

            if (hsl[1] == 0.0f) {
                // For grayscale colors show colors from black to white.
                var l = 0.0f
                // Nine steps of 1/8 give lightness 0, 0.125, … 1.0, from black to white.
                for (i in 0..8) {
                    val shade = FloatArray(3)
                    shade[2] = l
                    colors.add(ColorUtils.HSLToColor(shade))
                    l += 1f / 8f
                }
            } else {
                // The lightness range [0.1; 0.9] is split at the base lightness, and each side is split in 4 steps to display 9 colors.
                var l = 0.1f
                // A base lightness at or beyond either end leaves no room to split, so 0.5 is used
                // instead.
                val m = if (hsl[2] <= 0.1f || hsl[2] >= 0.9f) 0.5f else hsl[2]
                val lStep = (m - 0.1f) / 4
                val dStep = (0.9f - m) / 4

                // display different lightness
                for (i in 0 until 9) {
                    val shade = hsl.copyOf(3)
                    shade[2] = l
                    colors.add(ColorUtils.HSLToColor(shade))
                    l += if (i < 4) {
                        lStep
                    } else {
                        dStep
                    }
                }

                // display different hues
                var h = hsl[0] - 5 * 16f

                for (i in 0..8) {
                    val shade = hsl.copyOf(3)
                    // Adding 360 before the modulo wraps negatives, e.g. a base hue of 30 starts
                    // at 310.
                    shade[0] = (h + 360) % 360
                    colors.add(ColorUtils.HSLToColor(shade))
                    h += 17.777779f
                }
            }

            return colors
        }
    }
}
