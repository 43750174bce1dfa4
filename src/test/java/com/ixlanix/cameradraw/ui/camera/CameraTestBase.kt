package com.ixlanix.cameradraw.ui.camera

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import com.ixlanix.cameradraw.App
import com.ixlanix.cameradraw.AppTestBase
import com.ixlanix.cameradraw.R
import com.ixlanix.cameradraw.widget.DrawBoard
import java.io.ByteArrayOutputStream
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the camera screen with the camera Robolectric provides; a capture hands the fragment's
 * photo callback a JPEG the test makes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class CameraTestBase : AppTestBase() {
    val app get() = RuntimeEnvironment.getApplication() as App
    lateinit var controller: ActivityController<CameraActivity>
    val activity get() = controller.get()

    @Before
    fun drawArrows() {
        app.settings.isDrawArrowEnabled = true
    }

    fun start(vararg permissions: String = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)) {
        shadowOf(app).grantPermissions(*permissions)
        controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
        waitFor { fragment() != null }
    }

    fun fragment() = activity.supportFragmentManager.findFragmentByTag("camera") as CameraFragment?

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE

    fun header() = (view<ImageView>(R.id.header).drawable as BitmapDrawable?)?.bitmap

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The preview's surface comes up, which opens the camera.
     */
    fun openCamera() {
        val fragment = fragment()!!
        fragment.surfaceCallback.surfaceCreated(fragment.view!!.findViewById<SurfaceView>(R.id.cameraSurface).holder)
    }

    /**
     * The camera opens, the capture button takes the picture and the camera's JPEG reaches the
     * fragment's callback.
     */
    fun capture(color: Int, width: Int = 400, height: Int = 300) {
        val fragment = fragment()!!
        openCamera()
        view<View>(R.id.buttonCapture).performClick()
        val photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        fragment.onPhotoReady!!.invoke(jpeg)
        waitFor { visible(R.id.imagePreview) && view<View>(R.id.buttonCapture).isEnabled }
    }

    fun moveTo(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    /**
     * Drags from one point to another on the board, given as fractions of its size.
     */
    fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float, board: DrawBoard = view(R.id.drawBoard)) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to (fromX to fromY), MotionEvent.ACTION_MOVE to (toX to toY),
                MotionEvent.ACTION_UP to (toX to toY)).forEach { (action, point) ->
            board.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                    point.first * board.width, point.second * board.height, 0))
        }
    }

    companion object {
        val DARK = Color.rgb(20, 20, 30)
        val LIGHT = Color.rgb(235, 235, 225)
    }
}
