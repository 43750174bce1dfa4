/*
 * Holds one nullable string, returned by Api.getStartupText inside BaseResult.
 */
package com.ixlanix.cameradraw.model

data class Config(
        val value: String?
)
