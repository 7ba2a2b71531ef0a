/*
 * Drives the scanner's camera singleton through its whole life on Robolectric's camera shadow:
 * opening on a surface holder, previewing, handing frames to a handler, the scan window on screen
 * and in the preview, cropping a frame into a luminance source, stopping, closing, and a refused
 * open. The camera list is registered on ShadowCamera before openDriver, and the private camera
 * field is read by reflection to check shadow state. Later checks rest on the preview size chosen
 * at open.
 */
package com.brivezo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivezo.AppTest;
import com.brivezo.lib.zxing.camera.CameraManager;
import com.google.zxing.PlanarYUVLuminanceSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The scanner's camera on Robolectric's camera (preview sizes 320x240 and 640x480, NV21) and its
 * default screen (320x470 px).
 */
public class CameraTest extends AppTest {

	@Test
	public void opensPreviewsFramesAndCropsTheScanWindow() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// The front camera is at index 0 and the back one at index 1. Opening id 1 shows the
		// manager searched past the first camera instead of taking it.
		ShadowCamera.addCameraInfo(0, front);
		ShadowCamera.addCameraInfo(1, back);

		CameraManager.init(RuntimeEnvironment.getApplication());
		CameraManager manager = CameraManager.get();
		assertNull("no window before the camera opens", manager.getFramingRect());
		SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
		manager.openDriver(holder);
		// The back-facing one, showing on the holder, turned for portrait, at the size nearest the screen
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera camera = ReflectionHelpers.getField(manager, "camera");
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertEquals(240, camera.getParameters().getPreviewSize().height);

		// Frames come only while previewing, one a request, with the preview size
		final List<Message> frames = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles a message once handleMessage
				// returns, which would clear a kept reference.
				frames.add(Message.obtain(msg));
			}
		};
		// This request comes before startPreview. Two callbacks below yield only one message, so
		// this early request produces no frame.
		manager.requestPreviewFrame(handler, 7);
		manager.startPreview();
		assertTrue(shadowOf(camera).isPreviewing());
		manager.requestPreviewFrame(handler, 7);
		// 320*240*3/2 = 115200 bytes is the NV21 size of a 320x240 frame: 76800 luminance bytes
		// plus 38400 interleaved chroma bytes.
		byte[] data = new byte[320 * 240 * 3 / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// Two callbacks for one outstanding request still give a single message, so each request
		// is served once.
		shadowOf(camera).invokePreviewCallback(data);
		shadowOf(camera).invokePreviewCallback(data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, frames.size());
		assertEquals(7, frames.get(0).what);
		assertEquals(320, frames.get(0).arg1);
		assertEquals(240, frames.get(0).arg2);
		assertSame(data, frames.get(0).obj);

		// 3/5 of the narrow side, square, centred; mapped onto the turned preview
		assertEquals(new Rect(64, 139, 256, 331), manager.getFramingRect());
		Rect inPreview = manager.getFramingRectInPreview();
		// The expected rectangle fits scaling x by 240/320 and y by 320/470, truncated: 64 gives
		// 48, 256 gives 192, 139 gives 94 (from 94.6) and 331 gives 225 (from 225.4).
		assertEquals(new Rect(48, 94, 192, 225), inPreview);
		// The scanner turns the frame upright (240 wide, 320 high) before decoding
		byte[] upright = new byte[240 * 320];
		for (int i = 0; i < upright.length; i++) {
			upright[i] = (byte) (i * 7);
		}
		// The source is the 144 by 131 crop at inPreview. Its first byte is upright[94*240+48] and
		// its last is upright[224*240+191], as the two checks below trace.
		PlanarYUVLuminanceSource source = manager.buildLuminanceSource(upright, 240, 320);
		assertEquals(inPreview.width(), source.getWidth());
		assertEquals(inPreview.height(), source.getHeight());
		byte[] row = source.getRow(0, null);
		assertEquals(upright[inPreview.top * 240 + inPreview.left], row[0]);
		assertEquals(upright[(inPreview.bottom - 1) * 240 + inPreview.right - 1], source.getRow(source.getHeight() - 1, null)[row.length - 1]);

		manager.stopPreview();
		// After stopPreview, a request and a callback add nothing, so the count stays at the one
		// earlier frame.
		manager.requestPreviewFrame(handler, 7);
		shadowOf(camera).invokePreviewCallback(data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, frames.size());
		manager.closeDriver();
		assertTrue(shadowOf(camera).isReleased());

		// Only a front camera: the declared IOException, nothing opened
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, front);
		try {
			manager.openDriver(holder);
			fail("opened without a back-facing camera");
		} catch (IOException expected) {
			// The refused open leaves the camera field null, so nothing is held open.
			assertNull(ReflectionHelpers.getField(manager, "camera"));
		}
	}
}
