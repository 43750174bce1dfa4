/*
 * Holds whether an Imgur upload succeeded and the image info it returned.
 */
package com.ixlanix.cameradraw.model

data class ImgurUploadResult(val success: Boolean, val data: ImgurImageInfo)
