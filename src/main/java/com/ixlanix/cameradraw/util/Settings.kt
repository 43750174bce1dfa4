/*
 * Exposes typed app settings backed by SharedPreferences. Each setter writes through apply(), so
 * later getters see the new value at once while the disk write happens in the background.
 */
package com.ixlanix.cameradraw.util

import android.content.SharedPreferences
import android.hardware.Camera

class Settings(private val preferences: SharedPreferences) {

    var licenceExpireMessage: String?
        get() = preferences.getString("licence_expire_message", null)
        set(value) {
            preferences.edit().putString("licence_expire_message", value).apply()
        }

    /**
     * A null time is stored as -1, and any stored value of zero or below reads back as null, so 0
     * can't be kept as a real time.
     */
    var licenseExpireTime: Long?
        get() = preferences.getLong("license_expire_time", -1)
            .takeIf { it > 0 }
        set(value) {
            preferences.edit().putLong("license_expire_time", value ?: -1).apply()
        }

    var isLocationEnabled: Boolean
        get() = preferences.getBoolean("is_location_enabled", false)
        set(value) {
            preferences.edit().putBoolean("is_location_enabled", value).apply()
        }

    var isDrawArrowEnabled: Boolean
        get() = preferences.getBoolean("is_draw_arrow_enabled", false)
        set(value) {
            preferences.edit().putBoolean("is_draw_arrow_enabled", value).apply()
        }

    /**
     * Falls back to the Camera API's auto flash mode string when nothing has been saved yet.
     */
    var flashMode: String
        get() = preferences.getString("flash_mode", Camera.Parameters.FLASH_MODE_AUTO)
        set(value) {
            preferences.edit().putString("flash_mode", value).apply()
        }
}
