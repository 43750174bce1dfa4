/*
 * Wraps one android.hardware.Camera and also serves as its CameraActions, so the object that
 * startPreview returns takes pictures with that same camera. Parameter and orientation calls go
 * straight to the camera. The JPEG callback gets the bytes together with this wrapper, so it can
 * take the next picture. After close the camera is released, and this object must not be used
 * again.
 */
package com.dalridor;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * DalriDor over android.hardware.Camera.
 */
public final class DefaultDalriDor implements DalriDor, DalriDor.CameraActions {
  private final Camera camera;

  private DefaultDalriDor(Camera camera) {
    this.camera = camera;
  }

  /**
   * Opens the camera with the given id; throws RuntimeException when it is missing or in use.
   */
  public static DalriDor open(int cameraId) {
    return new DefaultDalriDor(Camera.open(cameraId));
  }

  @Override
  public Camera.Parameters getParameters() {
    return camera.getParameters();
  }

  @Override
  public void setParameters(Camera.Parameters parameters) {
    camera.setParameters(parameters);
  }

  @Override
  public void setDisplayOrientation(int degrees) {
    camera.setDisplayOrientation(degrees);
  }

  @Override
  public CameraActions startPreview(SurfaceHolder holder) throws IOException {
    camera.setPreviewDisplay(holder);
    camera.startPreview();
    return this;
  }

  @Override
  public void takePicture(final Callbacks callbacks) {
    // The shutter and raw callbacks are null, so only the JPEG stage reaches the caller.
    camera.takePicture(null, null, new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera camera) {
        // With no JPEG callback set, the picture is still taken and its bytes are dropped.
        if (callbacks.jpegCallback != null) {
          callbacks.jpegCallback.onPictureTaken(data, DefaultDalriDor.this);
        }
      }
    });
  }

  @Override
  public void close() {
    camera.stopPreview();
    camera.release();
  }
}
