/*
 * Retrofit multipart upload service whose reply is parsed into ImgurUploadResult.
 */
package com.ixlanix.cameradraw.api

import com.ixlanix.cameradraw.model.ImgurUploadResult

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Uploads an image to Imgur.
 */
interface ImgurApi {
    /**
     * The request body is a single multipart part that holds the image.
     */
    @Multipart
    @POST("image")
    fun uploadImage(@Part filePart: MultipartBody.Part): Observable<ImgurUploadResult>
}
