/*
 * Builds the application's object graph: the Builder collects the three modules, the constructor
 * wires one provider per app-wide dependency, and inject or plus hand those out. App-level objects
 * (context, settings, HTTP client, Gson, Retrofit and the three API clients) are each wrapped by
 * DoubleCheck.provider, so every consumer of one component shares a single instance of each. plus
 * creates a PresenterComponentImpl that reads those same providers through the enclosing instance
 * and injects lazily built presenters into the four activities. initialize must run before any
 * inject or plus call, which the private constructor guarantees.
 */
package com.ixlanix.cameradraw.dagger;

import android.content.Context;

import com.ixlanix.cameradraw.App;
import com.ixlanix.cameradraw.App_MembersInjector;
import com.ixlanix.cameradraw.api.Api;
import com.ixlanix.cameradraw.api.GoogleApi;
import com.ixlanix.cameradraw.api.ImgurApi;
import com.ixlanix.cameradraw.ui.camera.CameraActivity;
import com.ixlanix.cameradraw.ui.camera.CameraActivity_MembersInjector;
import com.ixlanix.cameradraw.ui.main.MainActivity;
import com.ixlanix.cameradraw.ui.main.MainActivity_MembersInjector;
import com.ixlanix.cameradraw.ui.settings.SettingsActivity;
import com.ixlanix.cameradraw.ui.settings.SettingsActivity_MembersInjector;
import com.ixlanix.cameradraw.ui.splash.SplashActivity;
import com.ixlanix.cameradraw.ui.splash.SplashActivity_MembersInjector;
import com.ixlanix.cameradraw.util.Settings;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field here is assigned once in initialize and then shared by injectApp and every
   * PresenterComponentImpl.
   */
  private Provider<Context> providesContextProvider;

  private Provider<Settings> providesSettingsProvider;

  private Provider<OkHttpClient> providesOkHttpClientProvider;

  private Provider<Gson> providesGsonProvider;

  private Provider<Retrofit> providesRetrofitProvider;

  private Provider<Api> providesApiProvider;

  private Provider<GoogleApi> providesGoogleApiProvider;

  private Provider<ImgurApi> providesImgurApiProvider;

  /**
   * Private, so instances only come from Builder.build, which has already filled in the default
   * modules.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order follows dependencies: each factory captures a provider field's value at that
   * moment, so a dependency assigned later would be passed in as null. For example settings needs
   * the context provider, and Retrofit needs the OkHttp and Gson providers, so those are set
   * first.
   */
  private void initialize(final Builder builder) {
    this.providesContextProvider =
        DoubleCheck.provider(AppModule_ProvidesContextFactory.create(builder.appModule));
    this.providesSettingsProvider =
        DoubleCheck.provider(DataModule_ProvidesSettingsFactory.create(builder.dataModule, providesContextProvider));
    this.providesOkHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvidesOkHttpClientFactory.create(builder.networkModule));
    this.providesGsonProvider = DoubleCheck.provider(AppModule_ProvidesGsonFactory.create(builder.appModule));
    this.providesRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesRetrofitFactory.create(builder.networkModule, providesOkHttpClientProvider, providesGsonProvider));
    this.providesApiProvider =
        DoubleCheck.provider(NetworkModule_ProvidesApiFactory.create(builder.networkModule, providesRetrofitProvider));
    // The Google and Imgur clients are built from Gson alone, not from the shared Retrofit or
    // OkHttp providers.
    this.providesGoogleApiProvider =
        DoubleCheck.provider(NetworkModule_ProvidesGoogleApiFactory.create(builder.networkModule, providesGsonProvider));
    this.providesImgurApiProvider =
        DoubleCheck.provider(NetworkModule_ProvidesImgurApiFactory.create(builder.networkModule, providesGsonProvider));
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  /**
   * Each call builds a new subcomponent over the same app-level singletons.
   */
  @Override
  public PresenterComponent plus(PresenterModule presenterModule) {
    return new PresenterComponentImpl(presenterModule);
  }

  /**
   * Only the settings field is injected; it comes from the cached provider, so it is the same
   * object that later presenters receive.
   */
  private App injectApp(App instance) {
    App_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Collects the modules before build; a setter may be called more than once and the last value
   * wins, while a null argument throws at once from checkNotNull.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private DataModule dataModule;

    private Builder() {
    }

    /**
     * appModule has no default and must be set, otherwise IllegalStateException; the data and
     * network modules fall back to fresh default instances. Calling build twice yields two
     * components, each with its own cached providers.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }

  /**
   * Presenter subcomponent: its factories are not cached, so each get() builds a new presenter,
   * while settings, context and API clients come from the parent's cached providers.
   */
  private final class PresenterComponentImpl implements PresenterComponent {
    private PresenterModule presenterModule;

    private PresenterModule_ProvidesSplashPresenterFactory providesSplashPresenterProvider;

    private PresenterModule_ProvidesMainPresenterFactory providesMainPresenterProvider;

    private PresenterModule_ProvidesCameraPresenterFactory providesCameraPresenterProvider;

    private PresenterModule_ProvidesSettingsPresenterFactory providesSettingsPresenterProvider;

    private PresenterComponentImpl(PresenterModule presenterModuleParam) {
      initialize(presenterModuleParam);
    }

    /**
     * A null module is rejected here, before any factory captures it.
     */
    private void initialize(final PresenterModule presenterModuleParam) {
      this.presenterModule = Preconditions.checkNotNull(presenterModuleParam);
      this.providesSplashPresenterProvider =
          PresenterModule_ProvidesSplashPresenterFactory.create(
              presenterModuleParam,
              DaggerAppComponent.this.providesSettingsProvider,
              DaggerAppComponent.this.providesContextProvider,
              DaggerAppComponent.this.providesApiProvider);
      this.providesMainPresenterProvider =
          PresenterModule_ProvidesMainPresenterFactory.create(presenterModuleParam);
      this.providesCameraPresenterProvider =
          PresenterModule_ProvidesCameraPresenterFactory.create(
              presenterModuleParam,
              DaggerAppComponent.this.providesSettingsProvider,
              DaggerAppComponent.this.providesContextProvider,
              DaggerAppComponent.this.providesGoogleApiProvider,
              DaggerAppComponent.this.providesImgurApiProvider);
      this.providesSettingsPresenterProvider =
          PresenterModule_ProvidesSettingsPresenterFactory.create(
              presenterModuleParam,
              DaggerAppComponent.this.providesSettingsProvider);
    }

    @Override
    public void inject(SplashActivity splashActivity) {
      injectSplashActivity(splashActivity);
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public void inject(CameraActivity cameraActivity) {
      injectCameraActivity(cameraActivity);
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
      injectSettingsActivity(settingsActivity);
    }

    /**
     * DoubleCheck.lazy is created per injection, so each activity instance gets its own presenter,
     * built on its first get() and reused after that; the same holds for the three inject methods
     * below.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectPresenterProvider(
          instance, DoubleCheck.lazy(providesSplashPresenterProvider));
      return instance;
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectPresenterProvider(
          instance, DoubleCheck.lazy(providesMainPresenterProvider));
      return instance;
    }

    private CameraActivity injectCameraActivity(CameraActivity instance) {
      CameraActivity_MembersInjector.injectPresenterProvider(
          instance, DoubleCheck.lazy(providesCameraPresenterProvider));
      return instance;
    }

    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      SettingsActivity_MembersInjector.injectPresenterProvider(
          instance, DoubleCheck.lazy(providesSettingsPresenterProvider));
      return instance;
    }
  }
}
