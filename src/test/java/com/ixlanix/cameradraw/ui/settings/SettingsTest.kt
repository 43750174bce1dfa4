package com.ixlanix.cameradraw.ui.settings

import android.Manifest
import android.support.v7.widget.SwitchCompat
import android.widget.Button
import com.ixlanix.cameradraw.App
import com.ixlanix.cameradraw.AppTestBase
import com.ixlanix.cameradraw.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTestBase() {
    private val settings get() = (RuntimeEnvironment.getApplication() as App).settings

    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup()

    private fun SettingsActivity.flashButtons() =
            listOf(R.id.buttonFlashOn, R.id.buttonFlashOff, R.id.buttonFlashAuto).map { findViewById<Button>(it).isSelected }

    @Test
    fun showsTheStoredValuesWithAnUpButton() {
        settings.isLocationEnabled = true
        settings.flashMode = "off"
        val activity = start().get()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.locationSwitch).isChecked)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.arrowSwitch).isChecked)
        assertEquals(listOf(false, true, false), activity.flashButtons())
        // Showing the stored state asks for nothing.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        assertTrue(activity.onSupportNavigateUp())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchesAndFlashButtonsStoreTheirValuesAcrossARestart() {
        val controller = start()
        val activity = controller.get()
        assertEquals(listOf(false, false, true), activity.flashButtons())
        activity.findViewById<SwitchCompat>(R.id.arrowSwitch).performClick()
        activity.findViewById<Button>(R.id.buttonFlashOn).performClick()
        assertTrue(settings.isDrawArrowEnabled)
        assertEquals("on", settings.flashMode)
        assertEquals(listOf(true, false, false), activity.flashButtons())
        controller.pause().stop().destroy()

        val again = start().get()
        assertTrue(again.findViewById<SwitchCompat>(R.id.arrowSwitch).isChecked)
        assertEquals(listOf(true, false, false), again.flashButtons())
        again.findViewById<SwitchCompat>(R.id.arrowSwitch).performClick()
        assertFalse(settings.isDrawArrowEnabled)
    }

    @Test
    fun locationOnWithoutPermissionAsksForIt() {
        val activity = start().get()
        activity.findViewById<SwitchCompat>(R.id.locationSwitch).performClick()
        assertTrue(settings.isLocationEnabled)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        assertEquals(1, request.requestCode)
    }
}
