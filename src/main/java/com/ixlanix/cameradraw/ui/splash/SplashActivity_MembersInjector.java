/*
 * Injects a SplashActivity with a lazy handle to its presenter: create or the constructor store
 * the provider, then injectMembers wraps it with DoubleCheck.lazy and stores it through the static
 * setter.
 */
package com.ixlanix.cameradraw.ui.splash;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector
    implements MembersInjector<SplashActivity> {
  private final Provider<SplashPresenter> presenterProvider;

  public SplashActivity_MembersInjector(Provider<SplashPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<SplashPresenter> presenterProvider) {
    return new SplashActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectPresenterProvider(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectPresenterProvider(
      SplashActivity instance, Lazy<SplashPresenter> presenterProvider) {
    // Static so a caller can inject an existing Lazy, such as a test double, without building this
    // injector or a provider.
    instance.presenterProvider = presenterProvider;
  }
}
