/*
 * Shows a back-camera preview on a SurfaceView and hands captured photos to its owner as byte
 * arrays through onPhotoReady. onResume registers surfaceCallback, and each time the surface is
 * created initCamera opens the camera. initCamera then picks a picture size within 1280x768 and a
 * preview size with a matching aspect ratio, fits the SurfaceView to that ratio, applies the flash
 * mode from settingsFlashMode and starts the preview, keeping the returned actions. capturePhoto
 * works only once those actions exist, and the JPEG it requests comes back through callback to
 * onPhotoReady. onPause closes the camera and unregisters the callback, so every resume starts the
 * cycle again, while previewIsRunning stops a second open.
 */
package com.ixlanix.cameradraw.ui.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.crashlytics.android.Crashlytics
import com.dalridor.DefaultDalriDor
import com.dalridor.DalriDor
import com.ixlanix.cameradraw.R
import java.util.Collections

class CameraFragment : Fragment() {

    /**
     * Receives the bytes passed to the JPEG callback built in onViewCreated; when it is null,
     * captured photos are dropped.
     */
    var onPhotoReady: ((ByteArray) -> Unit)? = null
    /**
     * Called just before a picture is requested, and only when capturePhoto finds preview actions
     * available.
     */
    var onCaptureHandler: (() -> Unit)? = null
    /**
     * Read only in initCamera, so a change applies at the next camera start; "auto" and "on" fall
     * back to what the camera lists, and any other value turns the flash off.
     */
    var settingsFlashMode: String = "auto"

    private var camera: DalriDor? = null
    /**
     * Set from startPreview in initCamera; while it is null, capturePhoto does nothing.
     */
    private var actions: DalriDor.CameraActions? = null
    private lateinit var callback: DalriDor.PictureCallback
    /**
     * Stops initCamera from opening the camera again; it is cleared on pause and after each
     * capture.
     */
    private var previewIsRunning = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here so the lateinit field is set before capturePhoto passes it to takePicture.
        callback = object : DalriDor.PictureCallback {
            override fun onPictureTaken(data: ByteArray, cameraActions: DalriDor.CameraActions) {
                onPhotoReady?.invoke(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val surfaceView = view!!.findViewById<SurfaceView>(R.id.cameraSurface)
        val holder = surfaceView.holder
        // Removing the callback first keeps it from being registered twice on the same holder.
        holder.removeCallback(surfaceCallback)
        holder.addCallback(surfaceCallback)
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera and resets the state, so the next surfaceCreated opens it afresh.
        camera?.close()
        camera = null
        previewIsRunning = false

        val surfaceView = view!!.findViewById<SurfaceView>(R.id.cameraSurface)
        surfaceView.holder.removeCallback(surfaceCallback)
    }

    fun capturePhoto() {
        if (actions != null) {
            onCaptureHandler?.invoke()
            actions?.apply {
                val cb = DalriDor.Callbacks.create().withJpegCallback(callback)
                takePicture(cb)
            }
            // Cleared so that the guard in initCamera does not block opening the camera again
            // later.
            previewIsRunning = false
        }
    }

    private var hasSurface = false
	/**
	 * Size bounds used for picking the picture size and for the second preview-size pass.
	 */
	private val IMAGE_MAX_WIDTH = 1280
	private val IMAGE_MAX_HEIGHT = 768

    private fun initCamera(surfaceHolder: SurfaceHolder) {
        // Without the camera permission nothing is opened, and nothing retries until the surface
        // is created again.
        if (!hasCameraPermission()) return
        if (previewIsRunning) return

        try {
            camera = DefaultDalriDor.open(Camera.CameraInfo.CAMERA_FACING_BACK)
            camera!!.apply {
                val params = parameters
                // Rotates both the saved pictures and the displayed preview by 90 degrees.
                params.setRotation(90)
                setDisplayOrientation(90)
                val formats = params.supportedPictureFormats
                // JPEG is preferred and RGB_565 is the fallback; if neither is listed, the format
                // stays unchanged.
                if (formats.contains(ImageFormat.JPEG)) {
                    params.pictureFormat = ImageFormat.JPEG
                } else if (formats.contains(ImageFormat.RGB_565)) {
                    params.pictureFormat = ImageFormat.RGB_565
                }
                val focusModes = params.supportedFocusModes
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }

				// For example, supported sizes 1920x1080, 1280x720 and 640x480 give 1280x720, the
				// largest that fits within 1280x768.
				val defaultPictureSize = getBestPictureSize(params)
				if (defaultPictureSize != null) {
					params.setPictureSize(defaultPictureSize.width, defaultPictureSize.height)
				}

				val container = view!!.findViewById<FrameLayout>(R.id.cameraContainer)
				val targetWidth = container.width
				val targetHeight = container.height

				// Container height and width are passed in that order, matching the 90 degree
				// display rotation in which the preview's width runs along the screen's height.
				val previewSize = getBestPreviewSize(params, defaultPictureSize, targetHeight, targetWidth)
				if (previewSize != null) {
					params.setPreviewSize(previewSize.width, previewSize.height)
					// The preview size is applied to the camera right away; params carries it as
					// well, so the later assignment of params keeps it.
					val parameters = camera!!.parameters
					parameters.setPreviewSize(previewSize.width, previewSize.height)
					camera!!.parameters = parameters

					// Skipped when the container has not been laid out yet and reports a zero
					// size.
					if (targetWidth > 0 && targetHeight > 0) {
						// Fit the surface into the container keeping the preview aspect ratio
						var surfaceWidth = targetWidth
						var surfaceHeight = targetHeight
						// For example, a 1280x720 preview in a 1080x1800 container gives 1.78 >
						// 1.67, so the width becomes 720*1800/1280 = 1012 and the surface is
						// 1012x1800, centered; in a 1080x1920 container the ratios match and the
						// height becomes 1920.
						if (previewSize.width.toFloat() / previewSize.height > targetHeight.toFloat() / targetWidth) {
							surfaceWidth = previewSize.height * targetHeight / previewSize.width
						} else {
							surfaceHeight = previewSize.width * targetWidth / previewSize.height
						}
						val lp = FrameLayout.LayoutParams(surfaceWidth, surfaceHeight)
						lp.gravity = Gravity.CENTER
						val cameraSurface = view!!.findViewById<SurfaceView>(R.id.cameraSurface)
						cameraSurface.layoutParams = lp
					}
				}

				val supportedFlashModes = params.supportedFlashModes
				var flashModes: List<String> = supportedFlashModes ?: emptyList()
				// Null entries are removed, and a missing list counts as no flash support.
				flashModes = flashModes.filterNotNull()

				var flashTorchSupported = false
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					flashTorchSupported = true
				}

				var flashAutoSupported = false
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					flashAutoSupported = true
				}

				// For example, "auto" on a camera that lists only off and on gives FLASH_MODE_ON,
				// while "on" with neither mode listed gives FLASH_MODE_OFF.
				val newFlashMode = when (settingsFlashMode) {
					"auto" ->
						if (flashAutoSupported) {
							Camera.Parameters.FLASH_MODE_AUTO
						} else {
							if (flashTorchSupported) Camera.Parameters.FLASH_MODE_ON else Camera.Parameters.FLASH_MODE_OFF
						}
					"on" -> if (flashTorchSupported) Camera.Parameters.FLASH_MODE_ON else Camera.Parameters.FLASH_MODE_OFF
					else -> Camera.Parameters.FLASH_MODE_OFF
				}
				params.flashMode = newFlashMode
				camera!!.parameters = params

				actions = camera!!.startPreview(surfaceHolder)
			}
        } catch (e: Exception) {
            // Errors from opening or configuring the camera are logged to Crashlytics and not
            // rethrown.
            Crashlytics.logException(e)
        }

        previewIsRunning = true
    }

	/**
	 * Returns the first size after a descending sort that has a positive width and height and fits
	 * within IMAGE_MAX_WIDTH x IMAGE_MAX_HEIGHT; when none fits or the list is empty, it returns
	 * the camera's current picture size.
	 */
	private fun getBestPictureSize(parameters: Camera.Parameters): Camera.Size? {
		var defaultPictureSize: Camera.Size? = null
		val allPictureSizes = parameters.supportedPictureSizes
		if (allPictureSizes != null && allPictureSizes.isNotEmpty()) {
			//init descendingSort for supperted pictures sizes
			descendingSort(allPictureSizes)
			for (size in allPictureSizes) {
				if (size.width > 0 && size.height > 0) {
					if (size.width <= IMAGE_MAX_WIDTH && size.height <= IMAGE_MAX_HEIGHT) {
						defaultPictureSize = size
						break
					}
				}
			}
		}
		if (defaultPictureSize == null) {
			defaultPictureSize = parameters.pictureSize
		}

		return defaultPictureSize
	}

	/**
	 * Looks for a preview size close to the target aspect ratio in two passes over the sizes
	 * sorted largest first; failing both, it takes the largest size, or the current preview size
	 * when none are listed.
	 */
	private fun getBestPreviewSize(parameters: Camera.Parameters, defaultPictureSize: Camera.Size?, targetWidth: Int, targetHeight: Int): Camera.Size? {
		var targetWidth = targetWidth
		var targetHeight = targetHeight
		// Aspect ratios are compared as width * 100 / height in integer math.
		val tolerance = 8
		var targetAspectRatio: Int

		if (targetWidth > 0 && targetHeight > 0) {
			// For example, a 1920x1080 target gives 1920*100/1080 = 177.
			targetAspectRatio = targetWidth * 100 / targetHeight
		} else {
			// A container that is not yet measured falls back to the image size bounds and a fixed
			// ratio.
			targetWidth = IMAGE_MAX_WIDTH
			targetHeight = IMAGE_MAX_HEIGHT
			targetAspectRatio = 160
		}

		if (defaultPictureSize != null && defaultPictureSize.width > 0 && defaultPictureSize.height > 0) {
			// When a valid picture size is known, its ratio replaces the container's ratio.
			targetAspectRatio = defaultPictureSize.width * 100 / defaultPictureSize.height
		}

		//Try to find an size match aspect ratio and size
		val allSizes: List<Camera.Size>? = parameters.supportedPreviewSizes
		if (allSizes != null && allSizes.isNotEmpty()) {
			//init descendingSort for supperted preview sizes
			descendingSort(allSizes)

			for (size in allSizes) {
				if (size.width <= 0 || size.height <= 0)
					continue

				val ratio = size.width * 100 / size.height
				val diffRatio = Math.abs(targetAspectRatio - ratio)
				// A size passes the first pass only if it fits the target box and its ratio
				// differs by less than 8; against 177, 1280x720 (177) passes and 1024x768 (133)
				// does not.
				if (size.width <= targetWidth && size.height <= targetHeight && diffRatio < tolerance) {
					return size
				}
			}

			//fixed size not supported for this camera, looking for low max preview sizes
			for (size in allSizes) {
				if (size.width <= 0 || size.height <= 0)
					continue

				val ratio = size.width * 100 / size.height
				val diffRatio = Math.abs(targetAspectRatio - ratio)
				// The second pass relaxes the box to the image size bounds but keeps the ratio
				// check.
				if (size.width <= IMAGE_MAX_WIDTH && size.height <= IMAGE_MAX_HEIGHT && diffRatio < tolerance) {
					return size
				}
			}

			// Reached only when no size passed either pass; this is the largest size after the
			// sort.
			return allSizes[0]
		}

		return parameters.previewSize
	}

	/**
	 * Descending sort for all sizes.
	 */
	private fun descendingSort(supportedPictureSizes: List<Camera.Size>) {
		// Sorts the list in place with null entries last, by width descending and then by height
		// descending for equal widths, so 1280x960 comes before 1280x720.
		Collections.sort(supportedPictureSizes, object : Comparator<Camera.Size> {
			override fun compare(lhs: Camera.Size?, rhs: Camera.Size?): Int {
				if (lhs == null && rhs == null) {
					return 0
				} else if (lhs == null) {
					return 1
				} else if (rhs == null) {
					return -1
				}
				val widthCompare = rhs.width.compareTo(lhs.width)
				if (widthCompare == 0) {
					return rhs.height.compareTo(lhs.height)
				} else {
					return widthCompare
				}
			}
		})
	}

    private fun disableTorch() {
        try {
            val cameraParameters = camera?.parameters
            cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            camera?.parameters = cameraParameters
        } catch (_: Throwable) {
        }
    }

    /**
     * Opens the camera when the surface appears; it is registered in onResume and removed in
     * onPause.
     */
    var surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            hasSurface = true
            initCamera(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            hasSurface = false
        }
    }

    /**
     * Needs the fragment to be attached, since activity is asserted non-null.
     */
    private fun hasCameraPermission() =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
