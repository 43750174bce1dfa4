/*
 * Produces a MainPresenter by calling the presenter module's no-argument providesMainPresenter,
 * throwing NullPointerException if it returns null. With no dependencies, get() and the static
 * proxy differ only in where the module comes from: the stored field or the argument.
 */
package com.ixlanix.cameradraw.dagger;

import com.ixlanix.cameradraw.ui.main.MainPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterModule_ProvidesMainPresenterFactory implements Factory<MainPresenter> {
  private final PresenterModule module;

  public PresenterModule_ProvidesMainPresenterFactory(PresenterModule module) {
    this.module = module;
  }

  @Override
  public MainPresenter get() {
    return Preconditions.checkNotNull(
        module.providesMainPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterModule_ProvidesMainPresenterFactory create(PresenterModule module) {
    return new PresenterModule_ProvidesMainPresenterFactory(module);
  }

  public static MainPresenter proxyProvidesMainPresenter(PresenterModule instance) {
    return Preconditions.checkNotNull(
        instance.providesMainPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
