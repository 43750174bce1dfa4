/*
 * Reverse-geocoding response with a nullable status and a nullable list of addresses.
 */
package com.ixlanix.cameradraw.model

data class GeocodingResult(val status: String? = null,
                           val results: List<GeoAddress>? = null)
