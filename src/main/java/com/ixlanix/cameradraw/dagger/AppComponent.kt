/*
 * Root singleton graph built from three modules, which injects App and creates a
 * PresenterComponent from a PresenterModule.
 */
package com.ixlanix.cameradraw.dagger

import com.ixlanix.cameradraw.App

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class,
    DataModule::class])
interface AppComponent {
    fun inject(app: App)

    operator fun plus(presenterModule: PresenterModule): PresenterComponent
}
