/*
 * Holds the result of a license key check: the days of use, which may be null.
 */
package com.ixlanix.cameradraw.model

data class LicenseKeyResult(val daysForUse: Int?)
