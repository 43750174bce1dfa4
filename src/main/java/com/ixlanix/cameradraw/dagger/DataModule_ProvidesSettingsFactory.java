/*
 * Produces Settings by passing the context from its provider to the data module's
 * providesSettings, rejecting a null result with NullPointerException. get() asks the context
 * provider anew on every call; any caching comes from whoever wraps this factory, as DoubleCheck
 * does in DaggerAppComponent.
 */
package com.ixlanix.cameradraw.dagger;

import android.content.Context;

import com.ixlanix.cameradraw.util.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvidesSettingsFactory implements Factory<Settings> {
  private final DataModule module;

  private final Provider<Context> contextProvider;

  public DataModule_ProvidesSettingsFactory(DataModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Settings get() {
    return Preconditions.checkNotNull(
        module.providesSettings(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvidesSettingsFactory create(DataModule module,
      Provider<Context> contextProvider) {
    return new DataModule_ProvidesSettingsFactory(module, contextProvider);
  }

  /**
   * Calls the module directly with a given context, bypassing the provider, with the same null
   * check.
   */
  public static Settings proxyProvidesSettings(DataModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providesSettings(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
