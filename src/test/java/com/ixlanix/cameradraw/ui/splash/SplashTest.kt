package com.ixlanix.cameradraw.ui.splash

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.ixlanix.cameradraw.App
import com.ixlanix.cameradraw.AppTestBase
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.main.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTestBase() {
    private val settings get() = (RuntimeEnvironment.getApplication() as App).settings

    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun keyDialog(): AlertDialog? =
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<EditText>(R.id.keyInput) != null }

    private fun startedMain(activity: SplashActivity) = shadowOf(activity).nextStartedActivity
            ?.takeIf { it.component?.className == MainActivity::class.java.name }

    private fun enterKey(dialog: AlertDialog, key: String) {
        dialog.findViewById<EditText>(R.id.keyInput)!!.setText(key)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun demoDaysGrantedStoreTheExpiryAndOpenMainWithTheWelcome() {
        pointAt(script(
                "/?getDemo" to (200 to """{"status":"OK","data":{"daysForUse":7}}"""),
                "/?getText" to (200 to """{"status":"OK","data":{"value":"Спасибо"}}""")) + "/")
        val activity = start()
        waitFor { activity.isFinishing }
        assertTrue(startedMain(activity)!!.getBooleanExtra("show_startup_message", false))
        val days = TimeUnit.MILLISECONDS.toDays(settings.licenseExpireTime!! - System.currentTimeMillis() + 60_000)
        assertEquals(7, days)
        assertEquals("Спасибо", settings.licenceExpireMessage)
    }

    @Test
    fun refusedDemoShowsTheKeyDialogWithTheKeptMessage() {
        settings.licenceExpireMessage = "Купите лицензию"
        val activity = start()
        waitFor { keyDialog() != null }
        assertEquals("Купите лицензию", keyDialog()!!.findViewById<TextView>(R.id.message)!!.text.toString())
        assertNull(settings.licenseExpireTime)
        assertFalse(activity.isFinishing)
        assertTrue(server.requests().any { it.contains("action=getDemo") && it.contains("device_id=") })
    }

    @Test
    fun networkFailureOnTheDemoRequestOpensMain() {
        pointAt("http://127.0.0.1:1/")
        val activity = start()
        waitFor { activity.isFinishing }
        assertFalse(startedMain(activity)!!.hasExtra("show_startup_message"))
    }

    @Test
    fun unexpiredLicenceOpensMain() {
        settings.licenseExpireTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
        settings.licenceExpireMessage = "Купите лицензию"
        val activity = start()
        waitFor { activity.isFinishing }
        assertFalse(startedMain(activity)!!.hasExtra("show_startup_message"))
        assertTrue(server.requests().isEmpty())
    }

    @Test
    fun expiredLicenceFetchesTheTextAndShowsTheKeyDialog() {
        settings.licenseExpireTime = System.currentTimeMillis() - 1000
        start()
        waitFor { keyDialog() != null }
        val message = keyDialog()!!.findViewById<TextView>(R.id.message)!!.text.toString()
        assertTrue(message.startsWith("Срок действия лицензии истёк"))
        assertEquals(message, settings.licenceExpireMessage)
    }

    @Test
    fun refusedKeyShowsTheDialogAgain() {
        settings.licenseExpireTime = System.currentTimeMillis() - 1000
        val activity = start()
        waitFor { keyDialog() != null }
        val first = keyDialog()!!
        enterKey(first, "1234-5678")
        waitFor { keyDialog() != null && keyDialog() !== first }
        assertTrue(server.requests().any { it.contains("action=usePinCode") && it.contains("code=1234-5678") })
        assertTrue(settings.licenseExpireTime!! < System.currentTimeMillis())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun acceptedKeyStoresTheExpiryAndOpensMain() {
        settings.licenseExpireTime = System.currentTimeMillis() - 1000
        settings.licenceExpireMessage = "Купите лицензию"
        pointAt(script("/?usePinCode" to (200 to """{"status":"OK","data":{"daysForUse":30}}""")) + "/")
        val activity = start()
        waitFor { keyDialog() != null }
        enterKey(keyDialog()!!, "good")
        waitFor { activity.isFinishing }
        assertTrue(startedMain(activity) != null)
        assertEquals(30, TimeUnit.MILLISECONDS.toDays(settings.licenseExpireTime!! - System.currentTimeMillis() + 60_000))
    }

    @Test
    fun otherKeyErrorsShowTheDialogAndTheWrongCodeAlert() {
        settings.licenseExpireTime = System.currentTimeMillis() - 1000
        settings.licenceExpireMessage = "Купите лицензию"
        pointAt(script("/?usePinCode" to (500 to "")) + "/")
        val activity = start()
        waitFor { keyDialog() != null }
        enterKey(keyDialog()!!, "bad")
        waitFor { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.wrong_code) }
        assertTrue(ShadowDialog.getShownDialogs().count { it.findViewById<EditText>(R.id.keyInput) != null } >= 2)
        assertFalse(activity.isFinishing)
    }
}
