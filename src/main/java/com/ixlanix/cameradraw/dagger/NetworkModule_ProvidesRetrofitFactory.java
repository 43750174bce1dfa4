/*
 * Dagger factory that feeds NetworkModule.providesRetrofit from two providers. The module, the
 * client provider and the Gson provider are fixed at construction, and create builds the same
 * factory. proxyProvidesRetrofit takes the client and Gson as values, for callers that already
 * hold them.
 */
package com.ixlanix.cameradraw.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the shared Retrofit from the shared OkHttpClient and Gson. Each get() calls the module
 * again, and a null result throws NullPointerException.
 */
public final class NetworkModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvidesRetrofitFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on every get(), the client first, so a Retrofit shares a
    // client or Gson only when those providers return the same instance.
    return Preconditions.checkNotNull(
        module.providesRetrofit(okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesRetrofitFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvidesRetrofitFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit proxyProvidesRetrofit(NetworkModule instance, OkHttpClient okHttpClient,
      Gson gson) {
    return Preconditions.checkNotNull(
        instance.providesRetrofit(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
