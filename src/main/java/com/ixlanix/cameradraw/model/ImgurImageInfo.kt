/*
 * Holds the link string of an uploaded Imgur image.
 */
package com.ixlanix.cameradraw.model

data class ImgurImageInfo(val link: String)
