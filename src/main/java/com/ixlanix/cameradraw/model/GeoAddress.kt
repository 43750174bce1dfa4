/*
 * Gson maps the JSON field formatted_address onto formattedAddress.
 */
package com.ixlanix.cameradraw.model

import com.google.gson.annotations.SerializedName

data class GeoAddress(@SerializedName("formatted_address") val formattedAddress: String? = null)
