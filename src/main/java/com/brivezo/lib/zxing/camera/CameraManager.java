/*
 * Wraps the device camera as one shared instance: init once, then get. openDriver opens the back
 * camera, attaches the preview surface, applies configuration and turns on the flashlight.
 * startPreview and stopPreview track the previewing flag, and frame and focus requests are served
 * only while it is set. getFramingRect works out a centred square scan window in screen pixels.
 * getFramingRectInPreview scales it into preview-frame coordinates, and buildLuminanceSource crops
 * decoded frames to that area. The expected order is init, openDriver, startPreview, requests,
 * stopPreview, then closeDriver.
 */
package com.brivezo.lib.zxing.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.brivezo.lib.zxing.R;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private final Context context;
    /**
     * Supplies the screen and camera resolutions and the preview format used for framing and
     * cropping.
     */
    private final CameraConfigurationManager configManager;
    private Camera camera;
    /**
     * 自动对焦回调
     */
    private final AutoFocusCallback autoFocusCallback;
    private boolean previewing;
    /**
     * Makes initFromCameraParameters run only on the first open for this instance, while the
     * desired parameters are applied again on every open.
     */
    private boolean cameraConfigured;
    private final boolean useOneShotPreview;

    /**
     * Holds the Context passed to the first init call; get() returns null before that.
     */
    private static CameraManager instance;

    private Rect framingRect;
    private Rect framingRectInPreview;

    //扫描窗口高度
    private int framingHeight;
    //扫描窗口宽度
    private int framingWidth;

    static final int sdkInt;
    static {
        int sdkIntVal = 10000;
        try {
            sdkIntVal = Build.VERSION.SDK_INT;
        } catch (NumberFormatException nfe) {
        }
        sdkInt = sdkIntVal;
    }

    /*事件回调*/
    private final PreviewCallback previewCallback;

    /**
     * 初始化。必须先初始化
     */
    public static void init(Context context){
        // Later calls, even with another context, keep the first instance.
        if(instance == null){
            instance = new CameraManager(context);
        }
    }

    public static CameraManager get(){
        return instance;
    }

    private CameraManager(Context context) {
        this.context = context;

        this.configManager = new CameraConfigurationManager(context);

        // One-shot preview callbacks are used above Cupcake.
        useOneShotPreview = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;

        // The preview callback shares the configuration manager and uses the same one-shot mode as
        // this manager.
        previewCallback = new PreviewCallback(configManager, useOneShotPreview);

        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calls while a camera is already open do nothing.
        if(camera == null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                // Without a back-facing camera nothing is opened, as Camera.open() does.
                int cameraId = getCameraId();
                camera = cameraId < 0 ? null : Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            if (camera == null) {
                Log.e("camera manager", "Camera.open failure, camera is null");
                // Thrown with no message when no camera could be opened, so callers can treat it
                // as an open failure.
                throw new IOException();
            }
            // The preview surface is attached before parameters are applied, on every open.
            camera.setPreviewDisplay(holder);

            if (!cameraConfigured) {
                cameraConfigured = true;
                configManager.initFromCameraParameters(camera);

            }
            configManager.setDesiredCameraParameters(camera);
            FlashlightManager.enableFlashlight();
        }
    }

    /**
     * 获取相机id
     * <br>仅可用于Gingerbread及以上系统调用
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getCameraId(){
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        // Returns the index of the first back-facing camera, or -1 when there is none.
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                return camIdx;
            }
        }
        return -1;
    }

    public void closeDriver(){
        if(camera != null){
            FlashlightManager.disableFlashlight();

            // The reference is cleared after release so a later openDriver opens the camera again.
            camera.release();
            camera = null;
        }
    }

    public void startPreview(){
        if(camera != null && !previewing){
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview(){
        if(camera != null && previewing){
            // In continuous mode the callback must be removed explicitly; a one-shot callback
            // clears itself after one frame.
            if(!useOneShotPreview){
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Clearing both handlers means callbacks still on their way post no more messages.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public void requestPreviewFrame(Handler handler, int message){
        if(camera != null && previewing){
            // In one-shot mode this must be called again for each frame to be decoded.
            previewCallback.setHandler(handler, message);
            if(useOneShotPreview){
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int message){
        if(camera != null && previewing){
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 计算扫描窗口相对整个屏幕的区域
     */
    public Rect getFramingRect(){
        Point screenResolution = configManager.getScreenResolution();
        // Computed once and cached; while no camera is open it returns null and caches nothing.
        if(framingRect == null){
            if(camera == null){
                return null;
            }

            int frameScale = context.getResources().getInteger(R.integer.lib_zxing_scan_frame_scale);
            int frameScaleTotal = context.getResources().getInteger(R.integer.lib_zxing_scan_frame_scale_total);
            // For example, a 1080x1920 screen with a scale of 3 out of 5 gives 648 by 1152 before
            // squaring.
            framingWidth = screenResolution.x *frameScale/frameScaleTotal;
            framingHeight = screenResolution.y *frameScale/frameScaleTotal;

            // The side becomes the smaller of the two, so 648 by 1152 becomes a 648 square.
            if(framingWidth < framingHeight){
                framingHeight = framingWidth;
            } else {
                framingWidth = framingHeight;
            }
            // Centring 648 on 1080x1920 gives left 216 and top 636, so the rect is (216, 636, 864,
            // 1284).
            int leftOffset = (screenResolution.x -framingWidth)/2;
            int topOffset = (screenResolution.y - framingHeight)/2;

            framingRect = new Rect(leftOffset, topOffset, leftOffset + framingWidth,
                    topOffset + framingHeight);
            Log.d(TAG, "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }

    public Rect getFramingRectInPreview(){
        if(framingRectInPreview == null){
            // A copy is scaled so the cached screen rect stays unchanged.
            Rect framingRect = new Rect(getFramingRect());
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            // x is scaled by the camera height and y by the camera width, because the camera
            // resolution is taken in landscape and the screen in portrait. For example, with a
            // 1280x720 camera, (216, 636, 864, 1284) becomes (144, 424, 576, 856).
            framingRect.left = framingRect.left*cameraResolution.y/screenResolution.x;
            framingRect.right = framingRect.right*cameraResolution.y/screenResolution.x;
            framingRect.top = framingRect.top*cameraResolution.x/screenResolution.y;
            framingRect.bottom = framingRect.bottom*cameraResolution.x/screenResolution.y;
            framingRectInPreview = framingRect;
        }
        return framingRectInPreview;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height){
        // The cached preview rect sets the crop, so a frame's luminance is read only inside the
        // scan window.
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();

        switch(previewFormat){
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                // In NV21 and NV16 the luminance plane comes first. That plane is what
                // PlanarYUVLuminanceSource crops, and false leaves it unflipped.
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height(), false);
            default:
                // yuv420p is accepted as well
                if("yuv420p".equals(previewFormatString)){
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height(), false);
                }
        }

        // Any other format ends here, with both the numeric and the string format in the message.
        throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/'
                + previewFormatString);
    }

    public Context getContext(){
        return context;
    }
}
