package com.ixlanix.cameradraw.ui.main

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.ixlanix.cameradraw.AppTestBase
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.camera.CameraActivity
import com.ixlanix.cameradraw.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainTest : AppTestBase() {

    @Test
    fun cardsOpenCameraAndSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<android.view.View>(R.id.buttonCamera).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.buttonSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun startupExtraShowsTheWelcomeDialog() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra("show_startup_message", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.demo_activated),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
