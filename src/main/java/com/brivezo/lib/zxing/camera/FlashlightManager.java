package com.brivezo.lib.zxing.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Turns the flash on as a torch while the scanner's camera is open, through the camera's own flash
 * mode. Does nothing when the camera has no torch mode or no camera is open.
 */
final class FlashlightManager {

  private static final String TAG = FlashlightManager.class.getSimpleName();

  /** The open camera, handed over by CameraConfigurationManager; cleared on disable (before release). */
  private static Camera camera;

  private FlashlightManager() {
  }

  static void setCamera(Camera openCamera) {
    camera = openCamera;
  }

  static void enableFlashlight() {
    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  }

  static void disableFlashlight() {
    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    camera = null;
  }

  private static void setFlashMode(String mode) {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    List<String> modes = parameters.getSupportedFlashModes();
    if (modes != null && modes.contains(mode)) {
      parameters.setFlashMode(mode);
      camera.setParameters(parameters);
      Log.d(TAG, "Flash mode: " + mode);
    }
  }
}
