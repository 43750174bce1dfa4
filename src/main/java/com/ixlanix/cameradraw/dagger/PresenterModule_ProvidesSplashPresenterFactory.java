/*
 * Produces a SplashPresenter from settings, context and the Api client via the presenter module's
 * providesSplashPresenter. get() resolves the three providers in that order on each call, then
 * calls the module and throws NullPointerException if it returns null. Unlike the camera presenter
 * it uses the Retrofit-built Api rather than the Gson-only Google or Imgur clients.
 */
package com.ixlanix.cameradraw.dagger;

import android.content.Context;

import com.ixlanix.cameradraw.api.Api;
import com.ixlanix.cameradraw.ui.splash.SplashPresenter;
import com.ixlanix.cameradraw.util.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvidesSplashPresenterFactory implements Factory<SplashPresenter> {
  private final PresenterModule module;

  private final Provider<Settings> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Api> apiProvider;

  public PresenterModule_ProvidesSplashPresenterFactory(PresenterModule module,
      Provider<Settings> settingsProvider, Provider<Context> contextProvider,
      Provider<Api> apiProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public SplashPresenter get() {
    return Preconditions.checkNotNull(
        module.providesSplashPresenter(settingsProvider.get(), contextProvider.get(), apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static PresenterModule_ProvidesSplashPresenterFactory create(PresenterModule module,
      Provider<Settings> settingsProvider, Provider<Context> contextProvider,
      Provider<Api> apiProvider) {
    return new PresenterModule_ProvidesSplashPresenterFactory(
        module, settingsProvider, contextProvider, apiProvider);
  }

  /**
   * For callers that already hold the three values; the null check is the same.
   */
  public static SplashPresenter proxyProvidesSplashPresenter(PresenterModule instance,
      Settings settings, Context context, Api api) {
    return Preconditions.checkNotNull(
        instance.providesSplashPresenter(settings, context, api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
