package com.ixlanix.cameradraw.ui.main;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class MainActivity_MembersInjector
    implements MembersInjector<MainActivity> {
  private final Provider<MainPresenter> presenterProvider;

  public MainActivity_MembersInjector(Provider<MainPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MainPresenter> presenterProvider) {
    return new MainActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The Lazy keeps the result of its first get(). Injecting again replaces it with a new Lazy
    // that has not built anything yet.
    injectPresenterProvider(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectPresenterProvider(
      MainActivity instance, Lazy<MainPresenter> presenterProvider) {
    // This writes the field directly, so it must stay non-private and in this package.
    instance.presenterProvider = presenterProvider;
  }
}
