/*
 * Holds one capture on the camera screen and runs its slow work off the main thread. savePhoto
 * writes the camera's JPEG to the cache, decodes it and builds a PhotoInfo with a header bitmap. A
 * found address or an edited comment later rebuilds that header through updateHeader. applyChanges
 * flattens photo, header and arrows into a new JPEG for the view to send, and uploadPhoto posts a
 * file to Imgur while reporting progress. Every Rx chain goes into one CompositeDisposable that
 * onDestroy clears, and results reach the view on the main thread through view?, which skips the
 * call when no view is attached.
 */
package com.ixlanix.cameradraw.ui.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.ixlanix.cameradraw.api.GoogleApi
import com.ixlanix.cameradraw.api.ImgurApi
import com.ixlanix.cameradraw.model.Arrow
import com.ixlanix.cameradraw.model.PhotoInfo
import com.ixlanix.cameradraw.util.PaletteUtils
import com.ixlanix.cameradraw.util.Settings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import uz.androdev.mvp.Presenter

/**
 * Keeps the captured photo with what its header shows (time, address, comment), and turns photo,
 * header and arrows into the JPEG that is sent.
 */
class CameraPresenter(
        val settings: Settings,
        val context: Context,
        val googleApi: GoogleApi,
        val imgurApi: ImgurApi
) : Presenter<CameraView>() {

    /**
     * Each subscription is kept here so that onDestroy can dispose all of them at once; work still
     * running then never calls back.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null until the first savePhoto succeeds; updateHeader and applyChanges return early while it
     * is null.
     */
    private var photoInfo: PhotoInfo? = null
    /**
     * Reset in savePhoto just before the header is built, so the header shows when the photo was
     * decoded, not when the presenter was created.
     */
    private var photoTime = Date()
    /**
     * Stays null until a geocode returns an address. While it is null, each onResume with location
     * on looks again, and the header has no address line.
     */
    private var address: String? = null
    private var comment = ""

    fun onCreate() {
        showSettings()
    }

    /**
     * Settings may have changed on the settings screen, so they are handed to the view again.
     */
    fun onResume() {
        showSettings()
        // Once an address is known, resuming does not look it up again.
        if (settings.isLocationEnabled && address == null) {
            findLocation()
        }
    }

    private fun showSettings() {
        view?.setFlashMode(settings.flashMode)
        view?.setLocationState(settings.isLocationEnabled)
        view?.setDrawArrowState(settings.isDrawArrowEnabled)
    }

    /**
     * Saving and decoding run off the main thread; the view gets the photo on the main thread.
     */
    fun savePhoto(data: ByteArray) {
        disposables.add(Single.fromCallable {
            val file = newPhotoFile("photo")
            // The raw camera bytes are stored before decoding, under the "photo" prefix; the
            // composed result later uses "cameradraw".
            file.writeBytes(data)
            // If the bytes cannot be decoded, the platform returns null and bitmap.width throws
            // inside the callable. The error branch only logs this, so the view receives nothing.
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            photoTime = Date()
            PhotoInfo(file.path, bitmap, createHeader(bitmap.width), PaletteUtils.isDark(bitmap))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    photoInfo = it
                    view?.previewCapturedPhoto(it)
                }, {
                    Crashlytics.logException(it)
                }))
    }

    /**
     * Uses the freshest location any enabled provider knows, else waits for one fix.
     */
    @SuppressLint("MissingPermission")
    fun findLocation() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val providers = locationManager.getProviders(true)
            // Providers with no cached location drop out, and the newest remaining location by
            // time wins; when none are left the result is null.
            val lastLocation = providers.mapNotNull { locationManager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            if (lastLocation != null) {
                findAddress(lastLocation)
            } else if (providers.isNotEmpty()) {
                // Only the first enabled provider is asked, for a single update delivered on the
                // main looper.
                locationManager.requestSingleUpdate(providers[0], object : LocationListener {
                    override fun onLocationChanged(location: Location) = findAddress(location)

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                    override fun onProviderEnabled(provider: String) {}

                    override fun onProviderDisabled(provider: String) {}
                }, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            // Thrown when location permission is missing; it is logged and the lookup ends.
            Crashlytics.logException(e)
        }
    }

    private fun findAddress(location: Location) {
        // The coordinates go as one "lat,lng" value; for example, latitude 55.7541 and longitude
        // 37.6209 are sent as 55.7541,37.6209.
        disposables.add(googleApi.reverseGeocode(mapOf("latlng" to "${location.latitude},${location.longitude}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    result.results?.firstOrNull()?.formattedAddress?.let {
                        address = it
                        updateHeader()
                    }
                }, {
                    // A failed connection surfaces as IOException and is reported to the user;
                    // anything else, such as a Retrofit HttpException for an error status, is only
                    // logged.
                    if (it is IOException) {
                        view?.showNoNetworkError()
                    } else {
                        Crashlytics.logException(it)
                    }
                }))
    }

    fun editComment() {
        view?.openCommentDialog(comment)
    }

    fun addComment(text: String) {
        // The text replaces the old comment; a blank comment removes the comment line from the
        // header.
        comment = text
        updateHeader()
    }

    private fun updateHeader() {
        // Before a photo exists, a new address or comment is only stored, and savePhoto's
        // createHeader picks it up.
        val photoInfo = photoInfo ?: return
        // The header is stored on the PhotoInfo so that applyChanges draws the latest header, not
        // the one made at capture.
        photoInfo.headerBitmap = createHeader(photoInfo.bitmap.width)
        view?.setHeader(photoInfo.headerBitmap)
    }

    /**
     * White lines of text on a dimmed strip as wide as the photo: the time, then the address and
     * the comment when there are any.
     */
    private fun createHeader(width: Int): Bitmap {
        // listOfNotNull drops a null address and a blank comment, so the header has one to three
        // lines.
        val lines = listOfNotNull(
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(photoTime),
                address,
                comment.takeIf { it.isNotBlank() })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // Text scales with the photo: at 800 px wide it is 32 px, and the padding below is 16
            // px.
            textSize = width * 0.04f
        }
        val padding = paint.textSize / 2
        // Each line adds one fontSpacing to the height, which is how an address or comment makes
        // the header taller.
        val header = Bitmap.createBitmap(width, (lines.size * paint.fontSpacing + 2 * padding).toInt(),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(header)
        // Black at alpha 128 dims whatever lies under the header by about half.
        canvas.drawColor(Color.argb(128, 0, 0, 0))
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, padding, padding - paint.ascent() + i * paint.fontSpacing, paint)
        }
        return header
    }

    /**
     * Arrows were drawn on a board canvasWidth wide, so they are scaled to the photo's width.
     */
    fun applyChanges(arrows: List<Arrow>) {
        val photoInfo = photoInfo ?: return
        disposables.add(Single.fromCallable {
            // A mutable copy leaves the captured bitmap untouched, so applyChanges can run again
            // on the same photo.
            val result = photoInfo.bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(result)
            photoInfo.headerBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            // Each arrow is scaled by photo width over its board width. A photo 800 wide and a
            // board 400 wide give 2.0, which doubles both coordinates and stroke.
            arrows.forEach { drawArrow(canvas, it, result.width.toFloat() / it.canvasWidth) }
            val file = newPhotoFile("cameradraw")
            // Written as JPEG at quality 90; use closes the stream even when compress throws.
            file.outputStream().use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.path
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.sendPhoto(it)
                }, {
                    Crashlytics.logException(it)
                }))
    }

    private fun drawArrow(canvas: Canvas, arrow: Arrow, scale: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = arrow.color
            strokeWidth = arrow.strokeWidth
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
        // save and restore keep this arrow's scale and rotation from carrying over to the next
        // arrow.
        canvas.save()
        canvas.scale(scale, scale)
        canvas.drawLine(arrow.x1, arrow.y1, arrow.x2, arrow.y2, paint)
        // Both head strokes run from the tip back by headSize and up or down by headSize, and are
        // turned by arrow.degree about the tip.
        canvas.rotate(arrow.degree, arrow.x2, arrow.y2)
        canvas.drawLine(arrow.x2, arrow.y2, arrow.x2 - arrow.headSize, arrow.y2 - arrow.headSize, paint)
        canvas.drawLine(arrow.x2, arrow.y2, arrow.x2 - arrow.headSize, arrow.y2 + arrow.headSize, paint)
        canvas.restore()
    }

    fun uploadPhoto(path: String) {
        view?.showProgress()
        val file = File(path)
        val body = ProgressRequestBody(file) { percent ->
            AndroidSchedulers.mainThread().scheduleDirect { view?.setProgressPercent(percent) }
        }
        disposables.add(imgurApi.uploadImage(MultipartBody.Part.createFormData("image", file.name, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    view?.hideProgress()
                    // An answer that arrives but reports failure is shown the same way as a
                    // transport error; both paths hide the progress first.
                    if (result.success) {
                        view?.showUploadCompleteDialog(result.data.link)
                    } else {
                        view?.photoUploadError()
                    }
                }, {
                    view?.hideProgress()
                    view?.photoUploadError()
                }))
    }

    /**
     * Photos go to a folder of the app's cache, which the FileProvider shares.
     */
    private fun newPhotoFile(prefix: String): File {
        val folder = File(context.cacheDir, "photos")
        folder.mkdirs()
        // The name is the prefix, an underscore and the current time in milliseconds.
        return File(folder, "${prefix}_${System.currentTimeMillis()}.jpg")
    }

    override fun onDestroy() {
        // clear disposes every pending chain but leaves the container usable.
        disposables.clear()
    }

    /**
     * A JPEG file part that reports the percent of it written so far.
     */
    private class ProgressRequestBody(val file: File, val onProgress: (Int) -> Unit) : RequestBody() {
        override fun contentType() = MediaType.parse("image/jpeg")

        /**
         * Read again on every progress step, so the percent assumes the file does not change while
         * it is sent.
         */
        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            val buffer = ByteArray(8192)
            // Because sent is a Long, sent * 100 cannot overflow Int on files over about 21 MB.
            var sent = 0L
            file.inputStream().use { input ->
                while (true) {
                    val read = input.read(buffer)
                    // An empty file breaks out at once, so no progress is reported and the
                    // division is never reached.
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    sent += read
                    // The percent is reported after each chunk of up to 8192 bytes. For a
                    // 20000-byte file with full reads that gives 40, 81 and then 100.
                    onProgress((sent * 100 / contentLength()).toInt())
                }
            }
        }
    }
}
