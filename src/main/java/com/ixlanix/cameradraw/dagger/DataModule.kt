/*
 * Dagger module that binds Settings as a singleton, so every injection in the component shares one
 * instance backed by the default SharedPreferences of the injected Context.
 */
package com.ixlanix.cameradraw.dagger

import android.content.Context
import android.preference.PreferenceManager

import com.ixlanix.cameradraw.util.Settings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class DataModule {

    /**
     * Settings live in the app's default SharedPreferences.
     */
    @Provides
    @Singleton
    fun providesSettings(context: Context) =
            Settings(PreferenceManager.getDefaultSharedPreferences(context))
}
