/*
 * Callbacks the splash presenter uses to navigate or to ask the user for a license key.
 */
package com.ixlanix.cameradraw.ui.splash

import com.ixlanix.cameradraw.ui.base.BaseMvpView

interface SplashView : BaseMvpView {

    fun showStartupMessage()

    fun openMainScreen()

    fun showLicenseKeyDialog(message:String?)

    fun showWrongKey()
}
