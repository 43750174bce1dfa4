/*
 * Pairs a photo's path and bitmap with a mutable optional header bitmap and a darkness flag.
 */
package com.ixlanix.cameradraw.model

import android.graphics.Bitmap

data class PhotoInfo(
        val path: String,
        val bitmap: Bitmap,
        var headerBitmap: Bitmap? = null,
        var isPhotoDark: Boolean)
