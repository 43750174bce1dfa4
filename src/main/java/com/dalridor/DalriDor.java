package com.dalridor;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * An open camera: its parameters, its preview on a surface, and the pictures taken while the
 * preview runs.
 */
public interface DalriDor {

  Camera.Parameters getParameters();

  void setParameters(Camera.Parameters parameters);

  void setDisplayOrientation(int degrees);

  /**
   * Shows the preview on the holder's surface. Pictures can be taken through the returned actions
   * while it runs.
   */
  CameraActions startPreview(SurfaceHolder holder) throws IOException;

  /**
   * Stops the preview and releases the camera for other apps.
   */
  void close();

  interface CameraActions {
    /**
     * Takes a picture and hands it to the callbacks; the preview stops.
     */
    void takePicture(Callbacks callbacks);
  }

  interface PictureCallback {
    void onPictureTaken(byte[] data, CameraActions cameraActions);
  }

  /**
   * The callbacks of one picture. Only the JPEG one is kept.
   */
  final class Callbacks {
    PictureCallback jpegCallback;

    private Callbacks() {
    }

    public static Callbacks create() {
      return new Callbacks();
    }

    public Callbacks withJpegCallback(PictureCallback callback) {
      this.jpegCallback = callback;
      return this;
    }
  }
}
