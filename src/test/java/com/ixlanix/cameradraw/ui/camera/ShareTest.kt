package com.ixlanix.cameradraw.ui.camera

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.TextView
import com.ixlanix.cameradraw.R
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ShareTest : CameraTestBase() {
    private lateinit var photo: File

    /**
     * Captures, sends, and picks one option of the share sheet.
     */
    private fun choose(option: Int) {
        capture(DARK)
        view<View>(R.id.buttonSend).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") != null }
        photo = activity.cacheDir.resolve("photos").listFiles()!!.single { it.name.startsWith("cameradraw_") }
        val sheet = activity.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") as DialogFragment
        sheet.view!!.findViewById<View>(option).performClick()
    }

    private fun saved() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cameradraw")
            .listFiles().orEmpty().toList()

    @Test
    fun saveLocallyCopiesIntoPicturesAndScansIt() {
        start(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(R.id.saveLocally)
        assertArrayEquals(photo.readBytes(), saved().single().readBytes())
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(saved().single()), scan.data)
    }

    @Test
    fun saveLocallyAsksForTheWritePermissionFirstAndSavesOnGrant() {
        start()
        choose(R.id.saveLocally)
        assertTrue(saved().isEmpty())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(3, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(3, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertArrayEquals(photo.readBytes(), saved().single().readBytes())
    }

    @Test
    fun uploadShowsProgressThenTheLinkToCopyAndShare() {
        start()
        choose(R.id.uploadToCloud)
        assertTrue(visible(R.id.progressBar))
        waitFor { !visible(R.id.progressBar) && latestDialog().isShowing }
        assertEquals("100", view<TextView>(R.id.progressPercentView).text.toString())
        assertFalse(visible(R.id.progressPercentView))
        val found = ArrayList<View>()
        latestDialog().window!!.decorView.findViewsWithText(found, "http", View.FIND_VIEWS_WITH_TEXT)
        val link = (found.single() as TextView).text.toString()
        assertArrayEquals(photo.readBytes(), URL(link).readBytes())

        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun failedUploadShowsTheErrorToast() {
        pointAt(server.apiUrl(), server.googleUrl(), script("/3/image" to (400 to """{"success":false,"data":{"error":"x"}}""")) + "/3/")
        start()
        choose(R.id.uploadToCloud)
        waitFor { !visible(R.id.progressBar) }
        assertEquals(activity.getString(R.string.photo_upload_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsAChooserWithTheFilesContentUri() {
        start()
        choose(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.ixlanix.cameradraw/photos/${photo.name}", uri.toString())
        assertArrayEquals(photo.readBytes(), app.contentResolver.openInputStream(uri)!!.readBytes())
    }
}
