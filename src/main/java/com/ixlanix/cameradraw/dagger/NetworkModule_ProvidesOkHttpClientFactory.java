/*
 * Dagger factory that supplies NetworkModule's OkHttpClient. Both get() and the static proxy call
 * providesOkHttpClient and turn a null into a NullPointerException with the given message. create
 * does the same as the constructor. The proxy serves callers that hold a module instance and want
 * the client without a factory.
 */
package com.ixlanix.cameradraw.dagger;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Has no dependencies, so this factory holds only the module. Each get() calls providesOkHttpClient
 * again.
 */
public final class NetworkModule_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public NetworkModule_ProvidesOkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.providesOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesOkHttpClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesOkHttpClientFactory(module);
  }

  public static OkHttpClient proxyProvidesOkHttpClient(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.providesOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
