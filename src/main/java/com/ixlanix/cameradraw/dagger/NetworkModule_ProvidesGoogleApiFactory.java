/*
 * Produces the GoogleApi client from the Gson given by its provider through the network module's
 * providesGoogleApi, throwing NullPointerException if the module returns null. Nothing is cached
 * here; DaggerAppComponent wraps this factory in DoubleCheck so that only one client exists per
 * component.
 */
package com.ixlanix.cameradraw.dagger;

import com.ixlanix.cameradraw.api.GoogleApi;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesGoogleApiFactory implements Factory<GoogleApi> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvidesGoogleApiFactory(NetworkModule module,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GoogleApi get() {
    return Preconditions.checkNotNull(
        module.providesGoogleApi(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesGoogleApiFactory create(NetworkModule module,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvidesGoogleApiFactory(module, gsonProvider);
  }

  /**
   * Skips the provider: the caller supplies the Gson, and the same null check applies.
   */
  public static GoogleApi proxyProvidesGoogleApi(NetworkModule instance, Gson gson) {
    return Preconditions.checkNotNull(instance.providesGoogleApi(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
