/*
 * Base URLs for the app's own API and two external web APIs.
 */
package com.ixlanix.cameradraw.util

object C {
    const val API_ENDPOINT = "http://api.example/site/api2/"

    const val GOOGLE_API_ENDPOINT = "https://maps.googleapis.com/maps/api/"

    const val IMGUR_API_ENDPOINT = "https://api.imgur.com/3/"
}
