/*
 * Sets up the object graph and outside services once at startup: onCreate builds the Dagger
 * singleton component, derives the presenter subcomponent from it, injects this instance, then
 * configures Cloudinary's MediaManager and starts Crashlytics.
 */
package com.ixlanix.cameradraw

import android.app.Application
import android.content.Context

import com.cloudinary.android.LogLevel
import com.cloudinary.android.MediaManager
import com.cloudinary.android.policy.GlobalUploadPolicy
import com.cloudinary.android.policy.UploadPolicy
import com.crashlytics.android.Crashlytics
import com.ixlanix.cameradraw.dagger.AppComponent
import com.ixlanix.cameradraw.dagger.AppModule
import com.ixlanix.cameradraw.dagger.DaggerAppComponent
import com.ixlanix.cameradraw.dagger.PresenterComponent
import com.ixlanix.cameradraw.dagger.PresenterModule
import com.ixlanix.cameradraw.util.Settings

import io.fabric.sdk.android.Fabric

import javax.inject.Inject

class App : Application() {

    @Inject
    lateinit var settings: Settings

    /**
     * Both components stay unset until onCreate runs, and reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
    lateinit var presenterComponent: PresenterComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()

        // The subcomponent can use the parent graph's bindings, so it has to be created after
        // appComponent is built.
        presenterComponent = appComponent.plus(PresenterModule())
        appComponent.inject(this)

        MediaManager.setLogLevel(LogLevel.INFO)
        MediaManager.init(this)
        // Uploads run at most four at a time, over any network type.
        MediaManager.get().globalUploadPolicy = GlobalUploadPolicy.Builder()
                .maxConcurrentRequests(4)
                .networkPolicy(UploadPolicy.NetworkType.ANY)
                .build()

        Fabric.with(this, Crashlytics())
    }
}
