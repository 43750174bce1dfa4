/*
 * Provides the app's HTTP clients as singletons. The injected OkHttpClient and Gson back the
 * Retrofit for the app's own API, while the Google and Imgur APIs each get a Retrofit with a
 * client of their own. Every Retrofit converts bodies with the one Gson and returns RxJava 2
 * types. Base URLs and the Imgur client id are read from system properties when each singleton is
 * first built, with constants as fallback. Setting a property after that does not change a graph
 * that already exists.
 */
package com.ixlanix.cameradraw.dagger

import com.google.gson.Gson
import com.ixlanix.cameradraw.api.Api
import com.ixlanix.cameradraw.api.GoogleApi
import com.ixlanix.cameradraw.api.ImgurApi
import com.ixlanix.cameradraw.util.C

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun providesOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * The app's own API. Each base URL can be pointed elsewhere with a JVM system property.
     */
    @Provides
    @Singleton
    fun providesRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
            retrofit(System.getProperty("cameradraw.api.url", C.API_ENDPOINT), okHttpClient, gson)

    @Provides
    @Singleton
    fun providesApi(retrofit: Retrofit): Api = retrofit.create(Api::class.java)

    @Provides
    @Singleton
    fun providesGoogleApi(gson: Gson): GoogleApi =
            retrofit(System.getProperty("cameradraw.google.url", C.GOOGLE_API_ENDPOINT),
                    OkHttpClient(), gson).create(GoogleApi::class.java)

    /**
     * Imgur takes anonymous uploads from a registered application, named in every request.
     */
    @Provides
    @Singleton
    fun providesImgurApi(gson: Gson): ImgurApi {
        val clientId = System.getProperty("cameradraw.imgur.client", "")
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder()
                            .header("Authorization", "Client-ID $clientId")
                            .build())
                }
                .build()
        return retrofit(System.getProperty("cameradraw.imgur.url", C.IMGUR_API_ENDPOINT), client, gson)
                .create(ImgurApi::class.java)
    }

    /**
     * Retrofit throws IllegalArgumentException when the base URL's path does not end in "/", so a
     * property value must keep that form.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient, gson: Gson) = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
