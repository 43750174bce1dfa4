/*
 * Reads the device's ANDROID_ID secure setting as a string; the lint suppression covers reading
 * this hardware-tied identifier.
 */
package com.ixlanix.cameradraw.util

import android.annotation.SuppressLint
import android.content.Context

object Utils {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        return android.provider.Settings.Secure.getString(
            context.contentResolver, android.provider.Settings.Secure.ANDROID_ID
        )
    }
}
