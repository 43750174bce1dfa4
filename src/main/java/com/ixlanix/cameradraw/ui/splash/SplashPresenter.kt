/*
 * Decides at startup whether the app may open, using a stored license expiry time and a cached
 * startup message in Settings. With no expiry stored, it asks the API for demo days for this
 * device, stores the new expiry, fetches the startup text and picks the view's next screen. With
 * an expiry stored, it fetches the message only if none is cached, then compares the expiry with
 * the clock. sendLicenseKey handles keys from the dialog, and every request runs on the io
 * scheduler with results on the main thread, where view may be null.
 */
package com.ixlanix.cameradraw.ui.splash

import android.content.Context
import com.ixlanix.cameradraw.api.Api
import com.ixlanix.cameradraw.util.Settings
import com.ixlanix.cameradraw.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import uz.androdev.mvp.Presenter

class SplashPresenter(
    val settings: Settings,
    val context: Context,
    val api: Api
) : Presenter<SplashView>() {

    fun onStart() {
        checkLicense()
    }

    private fun checkLicense() {
        // A null expiry means no demo or key period has been recorded yet, so only this branch
        // asks for demo days.
        if (settings.licenseExpireTime == null) {
            api.getDemoTime(Utils.getDeviceId(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val days = result.data?.daysForUse ?: 0
                        if (days > 0) {
                            // Expiry is now plus the days in milliseconds, e.g. 7 days adds
                            // 604,800,000 ms; it is stored before the text request, so later
                            // launches take the else branch even if that request fails.
                            val time = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days.toLong())
                            settings.licenseExpireTime = time
                            api.getStartupText()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ result->
                                    val texStatus = result.status
                                    // The status check ignores case, so "ok" is also accepted.
                                    if (texStatus.equals("OK", true)) {
                                        val startupText = result.data?.value
                                        settings.licenceExpireMessage = startupText
                                        view?.showStartupMessage()
                                    } else {
                                        view?.openMainScreen()
                                    }

                                },{
                                    view?.openMainScreen()
                                })
                        } else {
                            view?.showLicenseKeyDialog(settings.licenceExpireMessage)
                        }
                    }, {
                        // A failed demo request opens the main screen without storing an expiry,
                        // so the next launch asks for demo days again.
                        view?.openMainScreen()
                    })
        } else {
            val message: String? = settings.licenceExpireMessage
            // The text is fetched only while the cached message is null or blank; a non-OK or
            // failed fetch leaves the cache as it was, and the expiry check still runs.
            if ((message ?: "").isBlank()) {
                api.getStartupText()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val texStatus = it.status
                        if (texStatus.equals("OK", true)) {
                            val startupText = it.data?.value
                            settings.licenceExpireMessage = startupText
                        }
                        checkExpiration()
                    },{
                        checkExpiration()
                    })
            } else {
                checkExpiration()
            }
        }
    }

    private fun checkExpiration() {
        // Only an expiry strictly earlier than now brings up the key dialog; an expiry equal to
        // now still opens the main screen.
        if (settings.licenseExpireTime!! < System.currentTimeMillis()) {
            view?.showLicenseKeyDialog(settings.licenceExpireMessage)
        } else {
            view?.openMainScreen()
        }
    }

    fun sendLicenseKey(key: String, deviceId: String) {
        api.sendLicenseKey(key, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val status = it.status
                    // A key counts only when the status is OK and the days are positive; the new
                    // expiry is counted from now and replaces any earlier one.
                    if (status.equals("OK", true)) {
                        val daysToUse: Int = it.data?.daysForUse ?: 0
                        if (daysToUse > 0) {
                            settings.licenseExpireTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysToUse.toLong())
                            view?.openMainScreen()
                            // Leaves the lambda so the fallback dialog below is skipped.
                            return@subscribe
                        }
                    }
                    // A non-OK status or zero days reopens the dialog with the cached message.
                    view?.showLicenseKeyDialog(settings.licenceExpireMessage)
                },{
                    view?.showLicenseKeyDialog(settings.licenceExpireMessage)
                    // Network failures let the user through; other errors mean a rejected key
                    if (it is IOException) {
                        view?.openMainScreen()
                    } else {
                        view?.showWrongKey()
                    }
                })
    }
}
