/*
 * Sets a CameraActivity's presenter field: injectMembers wraps the stored provider in a new lazy
 * handle and passes it to the static setter, so no presenter is built until the activity first
 * asks for one.
 */
package com.ixlanix.cameradraw.ui.camera;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class CameraActivity_MembersInjector
    implements MembersInjector<CameraActivity> {
  private final Provider<CameraPresenter> presenterProvider;

  public CameraActivity_MembersInjector(Provider<CameraPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CameraActivity> create(
      Provider<CameraPresenter> presenterProvider) {
    return new CameraActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CameraActivity instance) {
    // Each call makes a separate Lazy, so each activity instance caches its own presenter after
    // its first get() instead of sharing one.
    injectPresenterProvider(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectPresenterProvider(
      CameraActivity instance, Lazy<CameraPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
