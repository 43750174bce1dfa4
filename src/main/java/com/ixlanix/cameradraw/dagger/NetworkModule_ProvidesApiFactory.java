/*
 * Produces the Api client by handing the Retrofit from its provider to the network module's
 * providesApi; a null result throws NullPointerException with the message below. Each get()
 * fetches Retrofit and calls the module again, so any sharing depends on a caching wrapper such as
 * the DoubleCheck in DaggerAppComponent.
 */
package com.ixlanix.cameradraw.dagger;

import com.ixlanix.cameradraw.api.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidesApiFactory implements Factory<Api> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidesApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    return Preconditions.checkNotNull(
        module.providesApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidesApiFactory(module, retrofitProvider);
  }

  /**
   * Same call with an explicit Retrofit, for use without a provider.
   */
  public static Api proxyProvidesApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.providesApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
