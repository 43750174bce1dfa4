/*
 * Child graph of AppComponent, obtained through AppComponent.plus, that injects presenters into
 * the four activities.
 */
package com.ixlanix.cameradraw.dagger

import com.ixlanix.cameradraw.ui.camera.CameraActivity
import com.ixlanix.cameradraw.ui.main.MainActivity
import com.ixlanix.cameradraw.ui.settings.SettingsActivity
import com.ixlanix.cameradraw.ui.splash.SplashActivity

import dagger.Subcomponent

/**
 * PresenterModule's provider methods carry no scope, so each injection still builds fresh
 * presenters.
 */
@PresenterScope
@Subcomponent(modules = [(PresenterModule::class)])
interface PresenterComponent {
    fun inject(splashActivity: SplashActivity)
    fun inject(mainActivity: MainActivity)
    fun inject(cameraActivity: CameraActivity)
    fun inject(settingsActivity: SettingsActivity)
}
