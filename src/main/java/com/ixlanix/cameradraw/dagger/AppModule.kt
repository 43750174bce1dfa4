/*
 * Exposes the one Application instance as both Context and Application, plus a default Gson, all
 * as singletons of the root graph.
 */
package com.ixlanix.cameradraw.dagger

import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(val application: Application) {

    @Provides
    @Singleton
    fun providesContext(): Context = application

    @Provides
    @Singleton
    fun providesApplication(): Application = application

    @Provides
    @Singleton
    fun providesGson(): Gson = GsonBuilder().create()
}
