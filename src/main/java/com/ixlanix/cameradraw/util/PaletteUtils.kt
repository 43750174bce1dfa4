/*
 * Classifies colors, palettes and bitmaps as dark or light by their relative luminance. A bitmap
 * is reduced to a palette of at most three colors, and the most populous swatch decides. If the
 * palette has no swatches, a single pixel is tested instead, by default the bitmap's center.
 */
package com.ixlanix.cameradraw.util

import android.graphics.Bitmap
import android.support.annotation.ColorInt
import android.support.v4.graphics.ColorUtils
import android.support.v7.graphics.Palette

object PaletteUtils {
    const val IS_DARK = 1
    const val IS_LIGHT = 0
    const val LIGHTNESS_UNKNOWN = 2

    /**
     * Returns one of three int codes rather than a Boolean, with LIGHTNESS_UNKNOWN when the
     * palette has no swatches.
     */
    fun isDark(palette: Palette): Int {
        val mostPopulousSwatch = getMostPopulousSwatch(palette)
        return if (mostPopulousSwatch != null) {
            if (isDark(mostPopulousSwatch.rgb)) IS_DARK else IS_LIGHT
        } else {
            LIGHTNESS_UNKNOWN
        }
    }

    fun getMostPopulousSwatch(palette: Palette?): Palette.Swatch? {
        var mostPopulous: Palette.Swatch? = null
        if (palette != null) {
            for (swatch in palette.swatches) {
                // The comparison is strict, so on equal populations the earlier swatch wins.
                if (mostPopulous == null || swatch.population > mostPopulous.population) {
                    mostPopulous = swatch
                }
            }
        }

        return mostPopulous
    }

    fun isDark(bitmap: Bitmap): Boolean {
        return isDark(bitmap, bitmap.width / 2, bitmap.height / 2)
    }

    fun isDark(bitmap: Bitmap, backupPixelX: Int, backupPixelY: Int): Boolean {
        val palette = Palette.from(bitmap).maximumColorCount(3).generate()
        return if (palette.swatches.size > 0) {
            isDark(palette) == IS_DARK
        } else {
            isDark(bitmap.getPixel(backupPixelX, backupPixelY))
        }
    }

    /**
     * Luminance runs from 0 (black) to 1 (white); mid gray #808080 gives about 0.216, below 0.25,
     * so it counts as dark.
     */
    fun isDark(@ColorInt color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) < 0.25
    }
}
