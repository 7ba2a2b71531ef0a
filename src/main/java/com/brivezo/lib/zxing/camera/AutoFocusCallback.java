/*
 * Passes the camera's auto-focus result to a Handler as a delayed message whose obj is the success
 * flag. setHandler arms it with a handler and message code. After one delivery it disarms itself,
 * so each arming yields at most one message.
 */
package com.brivezo.lib.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Manages communications between the event loop thread and the auto-focus routines.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusCallback.class.getSimpleName();

  private Handler handler;
  private int messageWhat;

  void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.messageWhat = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
        Message message = handler.obtainMessage(messageWhat, Boolean.valueOf(success));
        // Deliver the focus result after 1500 milliseconds.
        handler.sendMessageDelayed(message, 1500L);
      // Cleared so later focus callbacks only log until setHandler is called again.
      handler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
