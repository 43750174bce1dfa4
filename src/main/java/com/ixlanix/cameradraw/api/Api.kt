/*
 * Retrofit service for the app's own backend, where each call picks its operation through an
 * action query parameter on the base URL and gets its reply wrapped in BaseResult.
 */
package com.ixlanix.cameradraw.api

import com.ixlanix.cameradraw.model.BaseResult
import com.ixlanix.cameradraw.model.Config
import com.ixlanix.cameradraw.model.LicenseKeyResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface Api {

    @GET("?action=getText")
    fun getStartupText(): Observable<BaseResult<Config>>

    @GET("?action=getDemo")
    fun getDemoTime(@Query("device_id") deviceId: String)
            : Observable<BaseResult<LicenseKeyResult>>

    @GET("?action=usePinCode")
    fun sendLicenseKey(@Query("code") key: String, @Query("device_id") deviceId: String)
            : Observable<BaseResult<LicenseKeyResult>>
}
