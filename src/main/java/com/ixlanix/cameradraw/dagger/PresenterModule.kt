/*
 * Builds each screen's presenter, handing it the dependencies Dagger resolves from the parent
 * graph: Settings, Context and the Retrofit interfaces.
 */
package com.ixlanix.cameradraw.dagger

import android.content.Context

import com.ixlanix.cameradraw.api.Api
import com.ixlanix.cameradraw.api.GoogleApi
import com.ixlanix.cameradraw.api.ImgurApi
import com.ixlanix.cameradraw.ui.camera.CameraPresenter
import com.ixlanix.cameradraw.ui.main.MainPresenter
import com.ixlanix.cameradraw.ui.settings.SettingsPresenter
import com.ixlanix.cameradraw.ui.splash.SplashPresenter
import com.ixlanix.cameradraw.util.Settings

import dagger.Module
import dagger.Provides

@Module
class PresenterModule {
    /**
     * With no scope annotation, every request gets a new SplashPresenter.
     */
    @Provides
    fun providesSplashPresenter(settings: Settings, context: Context, api: Api)
            = SplashPresenter(settings, context, api)

    @Provides
    fun providesMainPresenter() = MainPresenter()

    /**
     * The camera presenter is the only one given both GoogleApi and ImgurApi, for reverse
     * geocoding and image uploads.
     */
    @Provides
    fun providesCameraPresenter(settings: Settings, context: Context, googleApi: GoogleApi,
                                imgurApi: ImgurApi) =
            CameraPresenter(settings, context, googleApi, imgurApi)

    @Provides
    fun providesSettingsPresenter(settings: Settings) = SettingsPresenter(settings)
}
