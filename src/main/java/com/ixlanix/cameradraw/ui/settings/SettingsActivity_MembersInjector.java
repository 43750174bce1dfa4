/*
 * Fills a SettingsActivity's presenter field by handing it a lazy, memoizing wrapper around the
 * provider given at construction, so the presenter is created on the first get() and reused after
 * that.
 */
package com.ixlanix.cameradraw.ui.settings;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector
    implements MembersInjector<SettingsActivity> {
  private final Provider<SettingsPresenter> presenterProvider;

  public SettingsActivity_MembersInjector(Provider<SettingsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<SettingsPresenter> presenterProvider) {
    return new SettingsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // DoubleCheck.lazy calls the provider at most once under a lock and then returns the cached
    // result on later get() calls.
    injectPresenterProvider(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectPresenterProvider(
      SettingsActivity instance, Lazy<SettingsPresenter> presenterProvider) {
    // The field is written directly, so it must be non-private and visible from this package for
    // this assignment to compile.
    instance.presenterProvider = presenterProvider;
  }
}
