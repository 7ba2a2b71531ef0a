package com.brivezo.lib.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

/**
 * Reads the screen and camera resolutions and applies the preview settings. The scanner runs in
 * portrait with the camera preview turned 90 degrees (CameraManager maps the framing rectangle that
 * way), so the preview size is chosen against the screen's landscape size.
 */
final class CameraConfigurationManager {

  private static final String TAG = CameraConfigurationManager.class.getSimpleName();

  private final Context context;
  private Point screenResolution;
  private Point cameraResolution;
  private int previewFormat;
  private String previewFormatString;

  CameraConfigurationManager(Context context) {
    this.context = context;
  }

  /**
   * Reads the values the app needs once from the camera.
   */
  void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    previewFormat = parameters.getPreviewFormat();
    previewFormatString = parameters.get("preview-format");
    Log.d(TAG, "Default preview format: " + previewFormat + '/' + previewFormatString);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    Log.d(TAG, "Screen resolution: " + screenResolution);

    // Camera sizes are landscape; compare them with the screen turned the same way.
    Point screenForCamera = new Point(Math.max(screenResolution.x, screenResolution.y),
        Math.min(screenResolution.x, screenResolution.y));
    cameraResolution = findBestPreviewSize(parameters, screenForCamera);
    Log.d(TAG, "Camera resolution: " + cameraResolution);
  }

  /**
   * Sets the preview size and orientation, and hands the camera to FlashlightManager.
   */
  void setDesiredCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    camera.setParameters(parameters);
    camera.setDisplayOrientation(90);
    FlashlightManager.setCamera(camera);
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  Point getScreenResolution() {
    return screenResolution;
  }

  int getPreviewFormat() {
    return previewFormat;
  }

  String getPreviewFormatString() {
    return previewFormatString;
  }

  /**
   * The supported preview size nearest to the screen (smallest sum of width and height
   * differences); the current preview size if the camera lists none.
   */
  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes == null || sizes.isEmpty()) {
      Camera.Size size = parameters.getPreviewSize();
      return new Point(size.width, size.height);
    }
    Camera.Size best = null;
    int bestDiff = Integer.MAX_VALUE;
    for (Camera.Size size : sizes) {
      int diff = Math.abs(size.width - screen.x) + Math.abs(size.height - screen.y);
      if (diff < bestDiff) {
        best = size;
        bestDiff = diff;
      }
    }
    return new Point(best.width, best.height);
  }
}
