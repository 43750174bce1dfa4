/*
 * Robolectric tests of the camera screen, built on the helpers of CameraTestBase. Each test starts
 * the activity, gives it a dark or light photo and presses buttons. It then checks what is
 * visible, the header bitmap, the draw board's colour, the camera parameters chosen, the requests
 * that reached the local server, or the JPEG written for sending. The expected header sizes and
 * pixel colours follow CameraPresenter's createHeader and applyChanges.
 */
package com.ixlanix.cameradraw.ui.camera

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.ui.settings.SettingsActivity
import com.ixlanix.cameradraw.widget.DrawBoard
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

class CameraTest : CameraTestBase() {

    @Test
    fun captureShowsThePhotoWithItsHeaderAndWhiteArrowsOnADarkPhoto() {
        start()
        assertTrue(visible(R.id.buttonCapture) && visible(R.id.buttonSettings))
        // Before a capture, only the capture and settings buttons show.
        assertFalse(visible(R.id.buttonComment) || visible(R.id.buttonSend) || visible(R.id.buttonMore) || visible(R.id.drawBoard))

        capture(DARK)
        // After capture the camera fragment is gone and the editing controls take its place.
        assertNull(fragment())
        assertTrue(visible(R.id.buttonComment) && visible(R.id.buttonSend) && visible(R.id.buttonArrow) && visible(R.id.drawBoard))
        assertFalse(visible(R.id.buttonSettings))
        // idle lets layout finish, so the buttons have their widths and positions.
        idle()
        for (id in listOf(R.id.buttonComment, R.id.buttonArrow, R.id.buttonCapture, R.id.buttonSend, R.id.buttonMore)) {
            val button = view<TextView>(id)
            val left = IntArray(2).also { button.getLocationOnScreen(it) }[0]
            // Each button must lie fully within the window's width and keep its label on one line.
            assertTrue(button.width > 0 && left >= 0 && left + button.width <= activity.window.decorView.width && button.lineCount == 1)
        }
        // A dark photo gets white arrows.
        assertEquals(Color.WHITE, view<DrawBoard>(R.id.drawBoard).color)
        // createHeader makes the header as wide as the decoded photo, so this checks the width
        // that DARK decodes to.
        assertEquals(400, header()!!.width)

        // The more button hides the capture button, the board and the header; a second press
        // brings back the capture button and the board.
        view<View>(R.id.buttonMore).performClick()
        assertFalse(visible(R.id.buttonCapture) || visible(R.id.drawBoard) || visible(R.id.header))
        view<View>(R.id.buttonMore).performClick()
        assertTrue(visible(R.id.buttonCapture) && visible(R.id.drawBoard))
    }

    @Test
    fun recaptureAsksThenResetsTheScreenAndALightPhotoGetsBlueArrows() {
        start()
        capture(DARK)
        view<View>(R.id.buttonCapture).performClick()
        // Recapturing first asks for confirmation; confirming brings the camera fragment back.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { fragment() != null }
        assertFalse(visible(R.id.imagePreview) || visible(R.id.drawBoard) || visible(R.id.buttonSend))
        assertTrue(visible(R.id.buttonSettings))

        capture(LIGHT)
        // A light photo switches the board to this colour instead of white.
        assertEquals(Color.parseColor("#5e85fe"), view<DrawBoard>(R.id.drawBoard).color)
    }

    @Test
    fun cameraIsOpenedWithTheFragmentsSizesAndFlashFallback() {
        // auto is requested, but the camera configured below supports only off and on.
        app.settings.flashMode = "auto"
        val shared = Camera.open(0)
        // Parameters set here are read back below from the same camera object, after the screen
        // has opened camera 0.
        shadowOf(shared.parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON)
        shadowOf(shared.parameters).addSupportedPreviewSize(1920, 1080)
        // Raw RGB565 is listed before JPEG, so choosing JPEG is not just taking the first entry.
        shared.parameters.set("picture-format-values", "rgb565,jpeg")
        start()
        openCamera()

        val parameters = shared.parameters
        // Largest picture within 1280x768, and the preview of its 4:3 shape that fits the screen.
        assertEquals(800, parameters.pictureSize.width)
        // The picture is taken with a JPEG callback, so JPEG wins over raw formats.
        assertEquals(ImageFormat.JPEG, parameters.pictureFormat)
        // 320x240 is 4:3 like the picture, while the 1920x1080 added above is 16:9 and cannot
        // match.
        assertEquals(320 to 240, parameters.previewSize.width to parameters.previewSize.height)
        // Auto is not supported here, so the flash falls back to on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters.flashMode)
        // The screen opens camera id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
    }

    @Test
    fun boardDrawsWhiteUntilToldOtherwiseAndEachArrowInItsOwnColour() {
        val board = DrawBoard(app).apply { layout(0, 0, 1000, 200) }
        // Renders the board into a fresh 1000x200 bitmap and reads the pixel at column 500, row y.
        fun colourAt(y: Int) = Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888).also { board.draw(Canvas(it)) }.getPixel(500, y)
        // At 0.25 of the board's 200 px height, this line lies on row 50, the row sampled next.
        drag(0.1f, 0.25f, 0.9f, 0.25f, board)
        assertEquals(Color.WHITE, colourAt(50))
        // After drawNew, changing the colour must leave the line already drawn white.
        board.drawNew()
        board.color = Color.BLUE
        // 0.75 of 200 is row 150, the second row sampled.
        drag(0.1f, 0.75f, 0.9f, 0.75f, board)
        assertEquals(Color.WHITE to Color.BLUE, colourAt(50) to colourAt(150))
    }

    @Test
    fun grantedLocationAddsTheNearestAddressToTheHeader() {
        start(Manifest.permission.CAMERA)
        capture(DARK)
        // With only the time, the header has one line; its height is the baseline for the check
        // below.
        val timeOnly = header()!!.height

        // Granting fine location triggers the lookup.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        // No location is known yet, so the screen waits for the first fix.
        moveTo(55.7541, 37.6209)
        // The address adds a header line, making the header one fontSpacing taller.
        waitFor { header()!!.height > timeOnly }
        // The path is URL-decoded because the comma may be sent percent-encoded; the value is
        // latitude and longitude joined as findAddress joins them.
        assertTrue(server.requests().any { URLDecoder.decode(it, "UTF-8") == "/maps/api/geocode/json?latlng=55.7541,37.6209" })
    }

    @Test
    fun locationOnFindsTheAddressAtStartAndReportsANetworkFailure() {
        app.settings.isLocationEnabled = true
        // Setting a location before start gives the providers a last known location, so onResume
        // geocodes at once without waiting.
        moveTo(59.94, 30.31)
        // Only the Google base URL changes. Port 1 on this machine is expected to refuse the
        // connection, which takes findAddress's IOException path.
        pointAt(server.apiUrl(), "http://127.0.0.1:1/", server.imgurUrl())
        start()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // That path shows the no-network message.
        assertEquals(activity.getString(R.string.alert_message_no_network),
                latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun commentGoesIntoTheHeaderAndIsOfferedAgain() {
        start()
        capture(DARK)
        val timeOnly = header()!!.height
        view<View>(R.id.buttonComment).performClick()
        idle()
        val input = latestDialog().findViewById<EditText>(R.id.commentInput)!!
        // A fresh presenter's comment is empty, so the dialog opens blank.
        assertEquals("", input.text.toString())
        input.setText("Трещина в стене")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A non-blank comment adds a header line.
        waitFor { header()!!.height > timeOnly }

        view<View>(R.id.buttonComment).performClick()
        idle()
        // editComment offers the stored comment again.
        assertEquals("Трещина в стене", latestDialog().findViewById<EditText>(R.id.commentInput)!!.text.toString())
    }

    @Test
    fun sendWritesPhotoHeaderAndArrowsIntoAJpegAndOpensTheShareSheet() {
        start()
        // The photo is 800x600, so the sent JPEG must keep that size.
        capture(DARK, 800, 600)
        // At 0.6 of the height this line lies on row 360 of a 600 px photo, and from 0.2 to 0.8 of
        // 800 it spans columns 160 to 640, crossing column 400.
        drag(0.2f, 0.6f, 0.8f, 0.6f)
        view<View>(R.id.buttonArrow).performClick()
        view<View>(R.id.buttonSend).performClick()
        // The share sheet appears once applyChanges has handed the written path to the view.
        waitFor { activity.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") != null }

        // Only the composed file has the "cameradraw_" prefix; the raw capture is saved as
        // "photo_".
        val written = activity.cacheDir.resolve("photos").listFiles()!!.single { it.name.startsWith("cameradraw_") }
        val result = written.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Header and arrows are drawn over the copy, so the result keeps the photo's size.
        assertEquals(800 to 600, result.width to result.height)
        // The arrow's white line crosses the photo where it was drawn, and nowhere above it; the
        // header dims the photo's top.
        assertTrue(Color.red(result.getPixel(400, 360)) > 200)
        // Row 300 lies above the arrow on a dark photo, so it stays dark.
        assertTrue(Color.red(result.getPixel(400, 300)) < 80)
        // At 800 px the header padding is 16 px, so row 5 holds only the half-dimming overlay and
        // must be darker than row 300.
        assertTrue(Color.red(result.getPixel(10, 5)) < Color.red(result.getPixel(10, 300)))
    }

    @Test
    fun settingsButtonOpensSettingsAndChangesApplyOnResume() {
        start()
        view<View>(R.id.buttonSettings).performClick()
        // The settings button starts SettingsActivity.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        capture(DARK)
        app.settings.isDrawArrowEnabled = false
        // Pausing and resuming runs onResume, which hands the changed settings to the view again.
        controller.pause().resume()
        assertFalse(visible(R.id.drawBoard) || visible(R.id.buttonArrow))
        // The photo stays on screen, and the camera fragment is not brought back.
        assertNull(fragment())
    }

    @Test
    fun refusedCameraPermissionClosesTheScreen() {
        start()
        // Denying camera permission finishes the activity.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }
}
