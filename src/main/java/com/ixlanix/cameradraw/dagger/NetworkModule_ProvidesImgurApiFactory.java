/*
 * Produces the ImgurApi client: get() takes Gson from its provider, passes it to the network
 * module's providesImgurApi and throws NullPointerException on a null result. Like the Google
 * client it depends on Gson only, not on Retrofit; single-instance behaviour comes from the
 * DoubleCheck wrapper in DaggerAppComponent.
 */
package com.ixlanix.cameradraw.dagger;

import com.ixlanix.cameradraw.api.ImgurApi;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesImgurApiFactory implements Factory<ImgurApi> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvidesImgurApiFactory(NetworkModule module,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ImgurApi get() {
    return Preconditions.checkNotNull(
        module.providesImgurApi(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvidesImgurApiFactory create(NetworkModule module,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvidesImgurApiFactory(module, gsonProvider);
  }

  /**
   * Direct variant taking the Gson as an argument, with the same null check.
   */
  public static ImgurApi proxyProvidesImgurApi(NetworkModule instance, Gson gson) {
    return Preconditions.checkNotNull(instance.providesImgurApi(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
