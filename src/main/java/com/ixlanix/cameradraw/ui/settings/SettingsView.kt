/*
 * The calls the settings presenter uses to show the stored location, arrow and flash values.
 */
package com.ixlanix.cameradraw.ui.settings

import com.ixlanix.cameradraw.ui.base.BaseMvpView

interface SettingsView : BaseMvpView {

    fun setLocationState(isEnabled: Boolean)

    fun setDrawArrowState(isEnabled: Boolean)

    fun setFlashlightMode(mode: String)

}
