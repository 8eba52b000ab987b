package com.pspdfkit.framework

import android.content.Context
import android.graphics.Color
import com.pspdfkit.preferences.PSPDFKitPreferences

internal class RecentColors(private val context: Context) {

    companion object {
        /** The maximum number of recently used colors saved in settings. */
        private const val MAX_RECENT_COLORS = 18
    }

    private val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * @return list of colors ordered from most recently used.
     */
    fun getRecentlyUsedColors(): List<Int> {
        return preferences.recentlyUsedColors
    }

    fun addRecentlyUsedColor(color: Int) {
        // We don't recognize fully transparent colors.
        if (Color.alpha(color) == 0) {
            return
        }

        // Kotlin's remove(element) on a list of Int removes by value, not by index.
        val recentColors = preferences.recentlyUsedColors
        // If the selected color is already saved, remove it.
        if (recentColors.contains(color)) {
            recentColors.remove(color)
        }

        // Add the selected color to the beginning of the list.
        recentColors.add(0, color)

        // Save only a limited number of recent colors.
        while (recentColors.size > MAX_RECENT_COLORS) {
            recentColors.removeAt(recentColors.size - 1)
        }

        // Written back explicitly, so changes persist even if the getter returned a copy.
        preferences.recentlyUsedColors = recentColors
    }
}
