/*
 * Retrofit endpoint for reverse geocoding, where the caller supplies every query parameter as a
 * map.
 */
package com.ixlanix.cameradraw.api

import com.ixlanix.cameradraw.model.GeocodingResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface GoogleApi {

    @GET("geocode/json")
    fun reverseGeocode(@QueryMap parameters: Map<String, String>)
            : Observable<GeocodingResult>
}
