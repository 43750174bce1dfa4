/*
 * Produces a SettingsPresenter from the Settings supplied by its provider, through the presenter
 * module's providesSettingsPresenter. get() fetches the Settings on every call and returns
 * whatever the module makes, with no caching here; a null result throws NullPointerException. In
 * DaggerAppComponent the Settings provider is cached, so every settings presenter sees the same
 * Settings object as the App of that component.
 */
package com.ixlanix.cameradraw.dagger;

import com.ixlanix.cameradraw.ui.settings.SettingsPresenter;
import com.ixlanix.cameradraw.util.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_ProvidesSettingsPresenterFactory implements Factory<SettingsPresenter> {
  private final PresenterModule module;

  private final Provider<Settings> settingsProvider;

  public PresenterModule_ProvidesSettingsPresenterFactory(PresenterModule module,
      Provider<Settings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SettingsPresenter get() {
    return Preconditions.checkNotNull(
        module.providesSettingsPresenter(settingsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModule_ProvidesSettingsPresenterFactory create(PresenterModule module,
      Provider<Settings> settingsProvider) {
    return new PresenterModule_ProvidesSettingsPresenterFactory(module, settingsProvider);
  }

  public static SettingsPresenter proxyProvidesSettingsPresenter(PresenterModule instance,
      Settings settings) {
    return Preconditions.checkNotNull(
        instance.providesSettingsPresenter(settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
