/*
 * Runs a camera screen with two modes, chosen by whether photoInfo is null: live capture through a
 * CameraFragment, or a preview of the captured photo with an optional header, an arrow-drawing
 * board and comment and send buttons. User actions go to the presenter, and the presenter's
 * results come back through the CameraView overrides such as previewCapturedPhoto, setHeader and
 * sendPhoto. The fragment is added in onResume only in capture mode and removed in onPause, and a
 * fresh one is added after a confirmed recapture. Saving a copy locally may first need the write
 * permission, so the file path is parked in pendingFilePath until the permission result arrives.
 */
package com.ixlanix.cameradraw.ui.camera

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ShareCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.ixlanix.cameradraw.model.PhotoInfo
import com.ixlanix.cameradraw.ui.base.BaseActivity
import com.ixlanix.cameradraw.ui.settings.SettingsActivity
import com.ixlanix.cameradraw.util.gone
import com.ixlanix.cameradraw.util.show
import com.ixlanix.cameradraw.widget.DrawBoard
import com.ixlanix.cameradraw.R

import dagger.Lazy

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import javax.inject.Inject

class CameraActivity : BaseActivity<CameraView, CameraPresenter>(), CameraView {
    /**
     * Path waiting for the write permission; saveLocally sets it when the permission is missing,
     * and onRequestPermissionsResult uses it for request code 3.
     */
    private var pendingFilePath: String? = null
    /**
     * Non-null while a captured photo is previewed and null in capture mode; the capture button
     * and onResume both branch on it.
     */
    private var photoInfo: PhotoInfo? = null
    /**
     * Last fragment created by addCameraFragment; capturePhoto goes through this reference, not a
     * tag lookup.
     */
    private var cameraFragment: CameraFragment? = null

    /**
     * Resolved only in createPresenter, so dependencyInject must have filled it before the
     * presenter is first needed.
     */
    @Inject
    lateinit var presenterProvider: Lazy<CameraPresenter>

    /**
     * Cached settings: the draw flag decides whether showControlButtons reveals the arrow button
     * and board, and the flash mode is copied into every new CameraFragment.
     */
    private var settingsDrawEnabled = false
    private var settingsIsLocationEnabled = false
    private var settingsFlashMode: String = "auto"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera)

        // With a preview showing, the user must confirm before the current photo is thrown away.
        findViewById<View>(R.id.buttonCapture).setOnClickListener {
            if (photoInfo != null) {
                showRecaptureWarning()
            } else {
                capturePhoto()
            }
        }
        findViewById<View>(R.id.buttonComment).setOnClickListener {
            presenter.editComment()
        }
        findViewById<View>(R.id.buttonSend).setOnClickListener {
            // Sends every arrow drawn on the board to the presenter together.
            presenter.applyChanges(findViewById<DrawBoard>(R.id.drawBoard).getAllArrows())
        }
        findViewById<View>(R.id.buttonArrow).setOnClickListener {
            findViewById<DrawBoard>(R.id.drawBoard).drawNew()
        }
        findViewById<View>(R.id.buttonMore).setOnClickListener {
            // The capture button's visibility acts as the toggle state, since show and hide change
            // it together with the other controls.
            if (findViewById<View>(R.id.buttonCapture).visibility == View.VISIBLE) {
                hideControlButtons()
            } else {
                showControlButtons()
            }
        }
        findViewById<View>(R.id.buttonSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        val hasCameraPermission = hasCameraPermission()
        val hasLocationPermission = hasLocationPermission()

        // Only the missing permissions are asked for, combined into one request with code 1.
        if (!hasCameraPermission || !hasLocationPermission) {
            requestPermissions(hasCameraPermission, hasLocationPermission)
        }

        presenter.onCreate()
    }

    /**
     * On confirmation, puts the screen back into capture mode: it clears both bitmaps and the
     * board, hides the preview controls and shows settings again. photoInfo is nulled before a new
     * fragment is added, so a later onResume also sees capture mode.
     */
    private fun showRecaptureWarning() {
        AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.title_alert)
                .setMessage(R.string.alert_message_recapture)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    findViewById<ImageView>(R.id.imagePreview).setImageBitmap(null)
                    findViewById<ImageView>(R.id.header).setImageBitmap(null)
                    findViewById<ImageView>(R.id.imagePreview).gone()
                    findViewById<ImageView>(R.id.header).gone()
                    findViewById<DrawBoard>(R.id.drawBoard).clear()
                    findViewById<DrawBoard>(R.id.drawBoard).gone()
                    findViewById<View>(R.id.buttonArrow).gone()
                    findViewById<View>(R.id.buttonComment).gone()
                    findViewById<View>(R.id.buttonSend).gone()
                    findViewById<View>(R.id.buttonMore).gone()
                    findViewById<View>(R.id.buttonSettings).show()
                    photoInfo = null
                    addCameraFragment()
                }
                .show()
    }

    /**
     * Creates a new fragment each time and replaces whatever is in the container under the tag
     * "camera". The capture handler disables the capture button until previewCapturedPhoto enables
     * it again, and the captured data goes to presenter.savePhoto. commitAllowingStateLoss lets
     * the transaction go through even when the state is already saved.
     */
    private fun addCameraFragment() {
        val cameraFragment = CameraFragment().apply {
            onCaptureHandler = {
                findViewById<View>(R.id.buttonCapture).isEnabled = false
            }
            onPhotoReady = { data ->
                presenter.savePhoto(data)
            }
            settingsFlashMode = this@CameraActivity.settingsFlashMode
        }
        this.cameraFragment = cameraFragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, cameraFragment, "camera")
                .commitAllowingStateLoss()
    }

    /**
     * Looks the fragment up by tag, so removal does not depend on the cameraFragment field.
     */
    private fun removeCameraFragment() {
        supportFragmentManager.findFragmentByTag("camera")?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    private fun capturePhoto() {
       cameraFragment?.capturePhoto()
    }

    /**
     * Offers three routes for the saved file: copy to public storage, upload through the
     * presenter, or share through a chooser.
     */
    override fun sendPhoto(filePath: String) {
        val dialog = ShareOptionsDialog()

        dialog.itemHandler = object : ShareOptionsDialog.ItemHandler {
            override fun saveLocally() {
                this@CameraActivity.saveLocally(filePath)
            }

            override fun uploadToCloud() {
                presenter.uploadPhoto(filePath)
            }

            override fun share() {
                // FileProvider is given the application package name as its authority, so the
                // provider must be registered under that same authority.
                val uri = FileProvider.getUriForFile(this@CameraActivity, applicationContext.packageName, File(filePath))

                val intentBuilder = ShareCompat.IntentBuilder.from(this@CameraActivity)
                        .setType("image/jpeg")
                        .setStream(uri)

                startActivity(Intent.createChooser(intentBuilder.intent, "Отправить фото"))
            }
        }

        dialog.show(supportFragmentManager)
    }

    /**
     * The URL is linkified and LinkMovementMethod is set, because both are needed for the link to
     * respond to taps.
     */
    override fun showUploadCompleteDialog(url: String) {
        val linkView = layoutInflater.inflate(R.layout.dialog_view_link, null, false) as TextView

        linkView.text = SpannableString(url).also { Linkify.addLinks(it, Linkify.WEB_URLS) }
        linkView.movementMethod = LinkMovementMethod.getInstance()

        val copyToClipboard = { url: String ->
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("image", url)

            clipboard.primaryClip = clip
        }

        AlertDialog.Builder(this).setTitle(R.string.upload_complete)
                .setView(linkView)
                .setNegativeButton(R.string.copy, { _, _ ->
                    copyToClipboard(url)
                })
                .setPositiveButton(R.string.share) { _, _ ->
                    val intentBuilder = ShareCompat.IntentBuilder.from(this)
                            .setType("text/plain")
                            .setText(url)

                    // Share also puts the link on the clipboard before the chooser opens.
                    copyToClipboard(url)

                    startActivity(Intent.createChooser(intentBuilder.intent, "Поделиться ссылкой"))
                }
                .show()
    }

    /**
     * Switches to preview mode and re-enables the capture button that the fragment's capture
     * handler disabled.
     */
    override fun previewCapturedPhoto(photoInfo: PhotoInfo) {
        this.photoInfo = photoInfo

        removeCameraFragment()
        findViewById<ImageView>(R.id.imagePreview).show()
        findViewById<View>(R.id.buttonMore).show()
        findViewById<View>(R.id.buttonCapture).isEnabled = true
        findViewById<View>(R.id.buttonSettings).gone()
        showControlButtons()

        // Fits the drawing container to the photo's aspect ratio inside its parent. Parent
        // 1080x1920 and bitmap 3000x4000: 1.333 < 1.778, so height = 4000*1080/3000 = 1440. Bitmap
        // 1000x3000: 3 > 1.778, so width = 1920*1000/3000 = 640.
        var width = (findViewById<DrawBoard>(R.id.drawBoard).parent as View).width.toFloat()
        var height = (findViewById<DrawBoard>(R.id.drawBoard).parent as View).height.toFloat()

        // If the parent has not been laid out yet, its size is zero and the container keeps its
        // previous layout params.
        if (width > 0 && height > 0) {
            val bitmapWidth = photoInfo.bitmap.width
            val bitmapHeight = photoInfo.bitmap.height

            if (bitmapHeight.toFloat() / bitmapWidth.toFloat() > height / width) {
                width = (height * bitmapWidth.toFloat() / bitmapHeight.toFloat())
            } else {
                height = bitmapHeight.toFloat() * width / bitmapWidth.toFloat()
            }

            val lp = FrameLayout.LayoutParams(width.toInt(), height.toInt())

            lp.gravity = Gravity.CENTER

            findViewById<FrameLayout>(R.id.drawContainer).layoutParams = lp
        }

        findViewById<ImageView>(R.id.imagePreview).setImageBitmap(photoInfo.bitmap)
        // setHeader runs after the new container params are set, because it reads their width when
        // working out the header height.
        photoInfo.headerBitmap?.let { setHeader(it) }

        // The arrow colour is picked to contrast with how dark the photo is.
        if (photoInfo.isPhotoDark) {
            findViewById<DrawBoard>(R.id.drawBoard).color = Color.WHITE
        } else {
            findViewById<DrawBoard>(R.id.drawBoard).color = Color.parseColor("#5e85fe")
        }
    }

    public override fun onResume() {
        super.onResume()
        presenter.onResume()
        // Only capture mode gets a camera fragment; a resumed preview stays as it is.
        if (this.photoInfo == null) {
            addCameraFragment()
        }
    }

    public override fun onPause() {
        // The fragment is removed before pausing so it does not stay attached while the activity
        // is in the background.
        removeCameraFragment()
        super.onPause()
    }

    /**
     * Request code 1 covers the startup camera and location request; request code 3 is used only
     * for the write permission.
     */
    private fun requestPermissions(cameraPerm: Boolean, locationPerm: Boolean) {
        val list = ArrayList<String>()

        if (!cameraPerm) {
            list += Manifest.permission.CAMERA
        }
        if (!locationPerm) {
            list += Manifest.permission.ACCESS_FINE_LOCATION
        }

        ActivityCompat.requestPermissions(this, list.toTypedArray(), 1)
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasWritePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A camera denial closes the activity, and a location grant makes the presenter look up the
     * location. getOrNull covers an empty result array, as from an interrupted request: for the
     * camera this counts as a denial and finishes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val cameraPermIndex = permissions.indexOf(Manifest.permission.CAMERA)
        val locationPermIndex = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)

        if (cameraPermIndex != -1) {
            if (grantResults.getOrNull(cameraPermIndex) != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }

        if (locationPermIndex != -1) {
            if (grantResults.getOrNull(locationPermIndex) == PackageManager.PERMISSION_GRANTED) {
                presenter.findLocation()
            }
        }

        if (requestCode == 3) {
            // Runs the save again with the parked path; this time saveLocally finds the permission
            // granted and clears pendingFilePath.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED && pendingFilePath != null) {
                saveLocally(pendingFilePath!!)
            }
        }
    }

    /**
     * Updates a fragment that is attached now, if any; fragments created later read
     * settingsFlashMode in addCameraFragment.
     */
    override fun setFlashMode(mode: String) {
        settingsFlashMode = mode
        (supportFragmentManager.findFragmentByTag("camera") as? CameraFragment)?.settingsFlashMode = mode
    }

    override fun setLocationState(isEnabled: Boolean) {
        settingsIsLocationEnabled = isEnabled
    }

    /**
     * Visibility changes only in preview mode; in capture mode the flag is only stored and later
     * applied by showControlButtons.
     */
    override fun setDrawArrowState(isEnabled: Boolean) {
        settingsDrawEnabled = isEnabled

        if (photoInfo != null) {
            if (isEnabled) {
                findViewById<DrawBoard>(R.id.drawBoard).show()
                findViewById<View>(R.id.buttonArrow).show()
            } else {
                findViewById<DrawBoard>(R.id.drawBoard).gone()
                findViewById<View>(R.id.buttonArrow).gone()
            }
        }
    }

    /**
     * Shows the arrow controls only when drawing is enabled; when it is disabled it leaves them in
     * whatever state they are in.
     */
    private fun showControlButtons() {
        findViewById<View>(R.id.buttonComment).show()
        findViewById<View>(R.id.buttonSend).show()
        findViewById<View>(R.id.buttonCapture).show()
        findViewById<ImageView>(R.id.header).show()

        if (settingsDrawEnabled) {
            findViewById<View>(R.id.buttonArrow).show()
            findViewById<DrawBoard>(R.id.drawBoard).show()
        }
    }

    /**
     * Hides the board and arrow button whatever the draw setting is.
     */
    private fun hideControlButtons() {
        findViewById<View>(R.id.buttonComment).gone()
        findViewById<View>(R.id.buttonSend).gone()
        findViewById<View>(R.id.buttonCapture).gone()
        findViewById<ImageView>(R.id.header).gone()
        findViewById<DrawBoard>(R.id.drawBoard).gone()
        findViewById<View>(R.id.buttonArrow).gone()
    }

    /**
     * A null bitmap clears the header image and leaves its layout params unchanged.
     */
    override fun setHeader(bitmap: Bitmap?) {
        if (bitmap != null) {
            findViewById<FrameLayout>(R.id.drawContainer).let {
                // The header spans the full container width and keeps its own aspect ratio. For
                // example, a 1080-wide container and a 540x100 bitmap give 1080 * 100 / 540 = 200.
                // Integer division truncates any fraction.
                // The container may have just been given a new width that no layout has applied yet.
                val height = ((it.layoutParams.width.takeIf { w -> w > 0 } ?: it.width) * bitmap.height) / bitmap.width

                with(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)) {
                    gravity = Gravity.TOP
                    findViewById<ImageView>(R.id.header).layoutParams = this
                }
            }
        }

        findViewById<ImageView>(R.id.header).setImageBitmap(bitmap)
    }

    override fun openCommentDialog(comment: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_comment, null, false)
        val dialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .setTitle(R.string.title_add_comment)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val text = dialogView.findViewById<EditText>(R.id.commentInput).text.toString()
                    presenter.addComment(text)
                }
                .create()

        // The text is filled in once the dialog is showing, then the cursor goes to its end, the
        // input takes focus and the soft keyboard is asked for.
        dialog.setOnShowListener {
            dialogView.findViewById<EditText>(R.id.commentInput).setText(comment)
            dialogView.findViewById<EditText>(R.id.commentInput).setSelection(dialogView.findViewById<EditText>(R.id.commentInput).text.length)
            dialogView.findViewById<EditText>(R.id.commentInput).requestFocus()

            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(dialogView.findViewById<EditText>(R.id.commentInput), InputMethodManager.SHOW_IMPLICIT)
        }

        dialog.show()
    }

    /**
     * Without the write permission it parks the path, asks for it with code 3 and returns, and the
     * permission callback calls it again. With the permission, the file is copied into a
     * cameradraw folder under the public Pictures directory and the media scanner is told about
     * it.
     */
    private fun saveLocally(filePath: String) {
        if (!hasWritePermission()) {
            pendingFilePath = filePath
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
            return
        } else {
            pendingFilePath = null
        }
        val localDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cameradraw")
        localDir.mkdirs()
        // The file is named after the current time in milliseconds, with a .jpg extension.
        val localFile = File(localDir, "" + System.currentTimeMillis() + ".jpg")
        // copy catches and logs its own errors, so the scan broadcast below is sent either way.
        copy(File(filePath), localFile)
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(localFile)
            sendBroadcast(intent)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    /**
     * Copies through file channels, starting at offset 0 for the source's full size. use closes
     * both streams, and any exception is logged and not thrown again.
     */
    private fun copy(src: File, dst: File) {
        try {
            FileInputStream(src).use { inStream ->
                FileOutputStream(dst).use { outStream ->
                    val inChannel = inStream.channel
                    val outChannel = outStream.channel
                    inChannel.transferTo(0, inChannel.size(), outChannel)
                }
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBar).show()
        findViewById<TextView>(R.id.progressPercentView).show()
        // The percent text is blanked until the first setProgressPercent call.
        findViewById<TextView>(R.id.progressPercentView).text = ""
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBar).gone()
        findViewById<TextView>(R.id.progressPercentView).gone()
    }

    override fun setProgressPercent(percent: Int) {
        // Shows the bare number, with no percent sign.
        findViewById<TextView>(R.id.progressPercentView).text = percent.toString()
    }

    override fun photoUploadError() {
        Toast.makeText(this, R.string.photo_upload_error, Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): CameraPresenter {
        return presenterProvider.get()
    }

    override fun getMvpView(): CameraView {
        return this
    }

    /**
     * Fills presenterProvider from the application's presenter component.
     */
    override fun dependencyInject() {
        app.presenterComponent.inject(this)
    }
}
