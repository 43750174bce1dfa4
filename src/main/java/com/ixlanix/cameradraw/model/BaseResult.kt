/*
 * Generic response envelope pairing a nullable status with a nullable payload.
 */
package com.ixlanix.cameradraw.model

data class BaseResult<out T>(
        val status: String?,
        val data: T?
)
