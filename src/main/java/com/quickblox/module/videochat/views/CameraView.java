/*
 * Shows the camera preview in a SurfaceView and streams its frames as JPEG images to the video
 * chat listener. The surface callbacks open the camera when the surface is created and release it
 * when it is destroyed. openCameraSetParameters opens the chosen camera, applies the preview size
 * and frame rate, and on the first open reports the supported values to the OnCameraViewListener
 * on the main thread. Each preview frame passes through cameraPreviewCallback into
 * ProcessCameraViewRunnable. That runnable's own thread, started on the first frame, converts,
 * rotates and recompresses the latest frame about every 200 ms and hands it to
 * OnQBVideoChatListener.
 */
package com.quickblox.module.videochat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quickblox.module.videochat.model.listeners.OnCameraViewListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.utils.Debugger;
import com.quickblox.module.videochat.model.utils.VideoChatUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Thread processCameraViewThread;
    private ProcessCameraViewRunnable processCameraViewRunnable;
    /**
     * Runs listener callbacks on the main looper.
     */
    Handler mainHandler;

    private Camera camera;

    /**
     * JPEG quality (0 to 100) for the first NV21-to-JPEG step. It starts at 10 and is replaced by
     * setCameraPreviewSizeImageQualityCameraFps.
     */
    private int imageQuality;
    private int cameraFps;
    /**
     * Stays null until a size is chosen; openCameraSetParameters uses that to recognize the first
     * initialization.
     */
    private Camera.Size cameraPreviewSize;

    /**
     * Rotation applied only to outgoing frames; setDisplayOrientation rotates the on-screen
     * preview separately.
     */
    private Matrix rotationMatrix;

    private boolean isFront;
    private boolean isFlashModeOn;

    private OnCameraViewListener onCameraViewListener;
    /**
     * Declared volatile, so the worker thread sees a newly set or cleared listener on its next
     * pass.
     */
    private volatile OnQBVideoChatListener qbVideoChatListener;
    
    Camera.PreviewCallback cameraPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The worker and its thread are created on the first frame, or the first one after
            // surfaceDestroyed or a camera (re)open cleared them, with dimensions taken from the
            // camera at that moment. Later frames only replace the pending data.
            if (processCameraViewRunnable == null) {
                processCameraViewRunnable = new ProcessCameraViewRunnable();

                Camera.Parameters parameters = camera.getParameters();
                processCameraViewRunnable.imageWidth = parameters.getPreviewSize().width;
                processCameraViewRunnable.imageHeight = parameters.getPreviewSize().height;

                processCameraViewThread = new Thread(processCameraViewRunnable);
                processCameraViewThread.start();
                Debugger.logCameraView("setCameraPreviewCallback");
            }

            Debugger.logCameraView("screenshot taken");
            processCameraViewRunnable.setYUVData(data);
        }
    };

    /**
     * CONSTRUCTOR
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mainHandler = new Handler(Looper.getMainLooper());

        // initialize values
        isFront = true;
        isFlashModeOn = false;
        imageQuality = 10;

        // initialize variables
        getHolder().addCallback(this);
        // Older Android versions need the push-buffer surface type before a camera preview can be
        // drawn.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        Debugger.logCameraView("CameraView created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview callback is cleared before the camera stops and is released, so no frame
        // reaches a worker that is being stopped. Nulling the field lets surfaceCreated reopen the
        // camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;

        if (processCameraViewRunnable != null) {
            // The worker leaves its loop after the current pass, and the interrupt below cuts
            // short its 200 ms sleep.
            processCameraViewRunnable.stopProcessCameraView();
            processCameraViewRunnable = null;
        }

        if (processCameraViewThread != null) {
            processCameraViewThread.interrupt();
            processCameraViewThread = null;
        }

        Debugger.logCameraView("surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Debugger.logCameraView("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Debugger.logCameraView("surfaceCreated");
        if (camera == null) {
            openCameraSetParameters();
        }
    }

    /**
     * SETTER
     */
    public void setCameraPreviewSizeImageQualityCameraFps(Camera.Size cameraPreviewSize, int imageQuality, int cameraFps) {
        this.cameraPreviewSize = cameraPreviewSize;
        this.imageQuality = imageQuality;
        this.cameraFps = cameraFps;

        reuseCameraView();
    }

    /**
     * Releases and reopens the camera so the stored preview size and frame rate are applied. With
     * no camera open it does nothing, and the values take effect on the next surfaceCreated.
     */
    public void reuseCameraView() {
        Debugger.logCameraView("reuseCameraView");
        if (camera == null) {
            return;
        }

        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;

        openCameraSetParameters();
    }


    public void setOnCameraViewListener(OnCameraViewListener onCameraViewListener) {
        this.onCameraViewListener = onCameraViewListener;
    }

    public void setQBVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    /**
     * method to control camera settings
     */
    public boolean switchCamera() {
        // Switches only with exactly two cameras; otherwise the current isFront is returned
        // unchanged.
        if (VideoChatUtils.getNumberOfCameras() == 2) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;

            // The flag flips between release and reopen because openCameraSetParameters reads it
            // to pick the camera id and rotation.
            isFront = !isFront;
            openCameraSetParameters();
        }
        return isFront;
    }

    /**
     * Toggles between torch and auto flash after logging every supported mode; isFlashModeOn
     * records which mode was applied last. A camera without flash is left as it is.
     */
    public void turnOnOffFlashLight() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A camera without flash has no supported modes: there is nothing to toggle.
        if (flashModes == null) {
            return;
        }
        for (Iterator<String> i = flashModes.iterator(); i.hasNext(); ) {
            Debugger.logCameraView("name: " + i.next());
        }
        
        if(isFlashModeOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        
        isFlashModeOn = !isFlashModeOn;
        camera.setParameters(parameters);
    }

    public void takePicture(final Camera.PictureCallback pictureCallback) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The caller's callback receives the picture data before the preview is touched.
                pictureCallback.onPictureTaken(data, camera);

                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                CameraView.this.camera = null;

                openCameraSetParameters();
            }
        });
    }

    /**
     * method to inicialialize Camera object
     */
    private void openCameraSetParameters() {
        boolean isFirstInit = false;
        // Returning while a camera is open means any caller that wants new settings applied must
        // release and null the camera first.
        if (camera != null) {
            return;
        }

        // The next frame starts a new worker with the new camera's preview size.
        if (processCameraViewRunnable != null) {
            processCameraViewRunnable.stopProcessCameraView();
            processCameraViewRunnable = null;
        }

        // A null preview size means no settings have been chosen yet, so this open counts as the
        // first and triggers onCameraInit.
        if (cameraPreviewSize == null) {
            isFirstInit = true;
        }
        
        rotationMatrix = new Matrix();
        // Outgoing frames are rotated -90 degrees for the front camera and 180 for the back one,
        // so a 640x480 front frame leaves as 480x640.
        rotationMatrix.postRotate(isFront ? -90 : 180);

        try {
            // With two cameras, id 1 is used for the front and 0 for the back; otherwise camera 0
            // opens. Platforms without Camera.open(int) throw NoSuchMethodError and fall back to
            // the no-argument open.
            if (VideoChatUtils.getNumberOfCameras() == 2) {
                camera = Camera.open(isFront ? 1 : 0);
            } else {
                camera = Camera.open(0);
            }
        } catch (NoSuchMethodError ex) {
            camera = null;
            camera = Camera.open();
        }
        
        // Failures attaching the preview display or callback are ignored, and the parameters are
        // still applied.
        try {
            camera.setPreviewDisplay(getHolder());
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(cameraPreviewCallback);
        } catch (IOException | NullPointerException e) {
        }

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        final List<Integer> previewFrameRates = camera.getParameters().getSupportedPreviewFrameRates();

        // Defaults: the narrower end of the supported size list (the same rule as
        // VideoChatUtils.findLowResolution) and the first supported frame rate.
        if (cameraPreviewSize == null) {
            cameraPreviewSize = (previewSizes.get(previewSizes.size() - 1).width > previewSizes.get(0).width
                    ? previewSizes.get(0) : previewSizes.get(previewSizes.size() - 1));

            cameraFps = previewFrameRates.get(0);
        }

        parameters.setPreviewFrameRate(cameraFps);
        parameters.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);

        camera.setParameters(parameters);
        camera.startPreview();
        System.gc();
        
        // The listener receives the full supported size and frame-rate lists on the main thread,
        // and only on the first open.
        if (onCameraViewListener != null && isFirstInit) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCameraViewListener.onCameraInit(previewSizes, previewFrameRates);
                }
            });
        }
    }


    /**
     * CLASS THREAD
     */
    private class ProcessCameraViewRunnable implements Runnable {
        /**
         * Frame counter sent with each frame. It is a byte, so after 127 it wraps to -128.
         */
        byte frameNumber = 0;
        private int imageWidth;
        private int imageHeight;
        private volatile boolean isRunning = true;
        /**
         * Latest frame copy. It is not cleared after processing, so the same frame is sent again
         * on each pass until a new one arrives.
         */
        private byte[] yuvData;

        public void setYUVData(byte[] frameData) {
            // Frames are dropped while no chat listener is set.
            if (qbVideoChatListener == null) {
                return;
            }
            // The data is copied into a new array so the worker holds its own bytes, apart from
            // the camera's.
            yuvData = new byte[frameData.length];
            System.arraycopy(frameData, 0, yuvData, 0, frameData.length);
        }

        @Override
        public void run() {
            while (isRunning) {
                processReceivedFrame();
            }
        }

        public void stopProcessCameraView() {
            isRunning = false;
        }

        /**
         * Each pass converts NV21 to JPEG at imageQuality, decodes it to a Bitmap, rotates it with
         * rotationMatrix, recompresses it as JPEG at quality 20 and delivers it with the counter.
         * The 200 ms sleep then caps sending at about five frames a second.
         */
        private void processReceivedFrame() {
            // Without a listener or a frame the pass returns before the sleep, so the loop polls
            // again at once.
            if (qbVideoChatListener == null || yuvData == null) {
                System.gc();
                return;
            }

            byte[] jpeg = toJpeg(yuvData);

            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(decoded);
            WeakReference<Bitmap> rotatedBitmap = new WeakReference<Bitmap>(
                    Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotationMatrix, true)
            );

            bitmap.clear();
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            // Any failure while compressing or delivering drops this frame, and the loop carries
            // on.
            try {
                rotatedBitmap.get().compress(Bitmap.CompressFormat.JPEG, 20, outstr);
                frameNumber++;
                Debugger.logSenders("video Value sending: " + frameNumber);
                qbVideoChatListener.onCameraDataReceive(outstr.toByteArray(), frameNumber);
                rotatedBitmap.clear();
            } catch (Exception e) {
            }

            // The sleep sets the send rate; an interrupt from surfaceDestroyed simply ends it
            // early.
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Returns JPEG bytes: the whole NV21 frame, sized by the dimensions captured on the first
         * frame and compressed at the current imageQuality.
         */
        private byte[] toJpeg(byte[] data) {
            YuvImage img = new YuvImage(data, ImageFormat.NV21, imageWidth, imageHeight, null);
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, imageWidth, imageHeight);
            img.compressToJpeg(rect, imageQuality, outstr);
            return outstr.toByteArray();
        }
    }

}
