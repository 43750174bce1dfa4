/*
 * Declares what the camera screen's view must do under the MVP base view: show the header and
 * captured photo, report upload progress and results, open the comment dialog, and reflect the
 * flash, location and arrow settings.
 */
package com.ixlanix.cameradraw.ui.camera

import android.graphics.Bitmap
import com.ixlanix.cameradraw.model.PhotoInfo
import com.ixlanix.cameradraw.ui.base.BaseMvpView

interface CameraView : BaseMvpView {

    fun setHeader(image: Bitmap?)

    fun previewCapturedPhoto(photoInfo: PhotoInfo)

    fun setProgressPercent(progress: Int)

    fun openCommentDialog(lastUsedComment: String)

    fun sendPhoto(filePath: String)

    fun photoUploadError()

    fun showProgress()

    fun hideProgress()

    fun showUploadCompleteDialog(url: String)

    fun setFlashMode(mode: String)

    fun setLocationState(isEnabled: Boolean)

    fun setDrawArrowState(isEnabled: Boolean)
}
