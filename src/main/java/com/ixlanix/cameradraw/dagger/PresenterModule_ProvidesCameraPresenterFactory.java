/*
 * Produces a CameraPresenter from four dependencies, settings, context and the Google and Imgur
 * clients, through the presenter module's providesCameraPresenter. get() resolves all four
 * providers on each call, in argument order, before invoking the module, and rejects a null
 * presenter with NullPointerException. It keeps no cache, so every get() yields whatever new
 * object the module returns; DaggerAppComponent limits this to one presenter per activity by
 * wrapping the factory in DoubleCheck.lazy.
 */
package com.ixlanix.cameradraw.dagger;

import android.content.Context;

import com.ixlanix.cameradraw.api.GoogleApi;
import com.ixlanix.cameradraw.api.ImgurApi;
import com.ixlanix.cameradraw.ui.camera.CameraPresenter;
import com.ixlanix.cameradraw.util.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvidesCameraPresenterFactory implements Factory<CameraPresenter> {
  private final PresenterModule module;

  private final Provider<Settings> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<GoogleApi> googleApiProvider;

  private final Provider<ImgurApi> imgurApiProvider;

  public PresenterModule_ProvidesCameraPresenterFactory(PresenterModule module,
      Provider<Settings> settingsProvider, Provider<Context> contextProvider,
      Provider<GoogleApi> googleApiProvider, Provider<ImgurApi> imgurApiProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.googleApiProvider = googleApiProvider;
    this.imgurApiProvider = imgurApiProvider;
  }

  /**
   * If any provider throws, the module is never called, though the providers earlier in the list
   * have already been resolved.
   */
  @Override
  public CameraPresenter get() {
    return Preconditions.checkNotNull(
        module.providesCameraPresenter(
            settingsProvider.get(), contextProvider.get(), googleApiProvider.get(), imgurApiProvider.get()), 
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModule_ProvidesCameraPresenterFactory create(PresenterModule module,
      Provider<Settings> settingsProvider, Provider<Context> contextProvider,
      Provider<GoogleApi> googleApiProvider, Provider<ImgurApi> imgurApiProvider) {
    return new PresenterModule_ProvidesCameraPresenterFactory(
        module, settingsProvider, contextProvider, googleApiProvider, imgurApiProvider);
  }

  /**
   * Takes ready values instead of providers; the null check is the same.
   */
  public static CameraPresenter proxyProvidesCameraPresenter(PresenterModule instance,
      Settings settings, Context context, GoogleApi googleApi, ImgurApi imgurApi) {
    return Preconditions.checkNotNull(
        instance.providesCameraPresenter(settings, context, googleApi, imgurApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
