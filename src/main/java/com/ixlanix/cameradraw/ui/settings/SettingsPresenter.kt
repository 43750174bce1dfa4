/*
 * Connects the settings screen to the stored Settings. onCreate copies the three stored values
 * into the view, and each setter writes one value back; only the flash mode is shown again after
 * it changes.
 */
package com.ixlanix.cameradraw.ui.settings

import com.ixlanix.cameradraw.util.Settings
import uz.androdev.mvp.Presenter

class SettingsPresenter(
        val settings: Settings
) : Presenter<SettingsView>() {

    fun onCreate() {
        view?.setLocationState(settings.isLocationEnabled)
        view?.setDrawArrowState(settings.isDrawArrowEnabled)
        view?.setFlashlightMode(settings.flashMode)
    }

    fun setLocationState(isEnabled: Boolean) {
        settings.isLocationEnabled = isEnabled
    }

    fun setDrawArrowState(isEnabled: Boolean) {
        settings.isDrawArrowEnabled = isEnabled
    }

    fun setFlashMode(mode: String) {
        settings.flashMode = mode
        // The view gets the value read back from settings, not the argument.
        view?.setFlashlightMode(settings.flashMode)
    }

}
