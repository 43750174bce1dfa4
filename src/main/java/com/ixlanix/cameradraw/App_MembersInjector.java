/*
 * Fills the settings field of an App instance: injectMembers pulls a Settings from the stored
 * provider on each call and hands it to the static injectSettings, which other code can also call
 * with a value it already holds.
 */
package com.ixlanix.cameradraw;

import com.ixlanix.cameradraw.util.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<Settings> settingsProvider;

  public App_MembersInjector(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<App> create(Provider<Settings> settingsProvider) {
    return new App_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(App instance, Settings settings) {
    instance.settings = settings;
  }
}
