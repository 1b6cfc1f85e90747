/*
 * Implements CameraLoader with the legacy Camera API. open chooses a camera by facing, sets the
 * preview size nearest the request and the NV21 format, then feeds frames to deliverFrame through
 * two rotating callback buffers. close stops and releases everything. mCamera is assigned only
 * after setup succeeds, and the frame callback checks it so frames from a closed camera are
 * dropped.
 */
package com.netease.messiah.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/** android.hardware.Camera loader for pre-Lollipop; opened on the UI thread, which gets the frames. */
@SuppressWarnings("deprecation")
public class Camera1Loader extends CameraLoader {

    private Camera mCamera = null;
    private SurfaceTexture mTexture = null;
    /**
     * The preview size actually granted, which may differ from the request; delivered frames carry
     * this size.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /** The old API needs no Context; the activity is taken to match Camera2Loader. */
    public Camera1Loader(Activity activity) {
    }

    @Override
    public boolean hasMultipleCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    protected int chosenOrientation() {
        return orientationOf(chosenCameraId());
    }

    /** First camera with the wanted facing, else camera 0; -1 when there is none. */
    private int chosenCameraId() {
        int count = Camera.getNumberOfCameras();
        int want = mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == want) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera faces the wanted way, e.g. mFront true on a device
        // with only a back camera.
        return count > 0 ? 0 : -1;
    }

    private static int orientationOf(int id) {
        if (id < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.orientation;
    }

    @Override
    protected void open() {
        int id = chosenCameraId();
        // mOrientation is set, to 0 when there is no camera, before the early return, so a resumed
        // loader never reports a previous camera's orientation.
        mOrientation = orientationOf(id);
        if (id < 0) {
            Log.e(TAG, "no camera to open");
            return;
        }
        Camera camera = null;
        try {
            camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> supported = params.getSupportedPreviewSizes();
            if (supported != null && !supported.isEmpty()) {
                int[][] sizes = new int[supported.size()][];
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = new int[] {supported.get(i).width, supported.get(i).height};
                }
                int[] best = nearestSize(sizes, mWidth, mHeight);
                params.setPreviewSize(best[0], best[1]);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            // Read back after setParameters, so buffer and frame sizes follow the parameters the
            // camera holds. This also covers a device that lists no sizes.
            Camera.Size size = params.getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;

            // Most devices send no frames without a preview target.
            mTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(mTexture);

            // NV21 is 12 bits per pixel; for example, 640x480 gives 640*480*12/8 = 460800 bytes.
            int bufferSize = mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // Two buffers let one frame be delivered while the camera fills the other. Each buffer
            // is re-queued after delivery; without that, frames stop after two.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Frames from a camera that close has cleared are neither delivered nor
                    // re-queued.
                    if (cam == mCamera) {
                        deliverFrame(data, mPreviewWidth, mPreviewHeight);
                        cam.addCallbackBuffer(data);
                    }
                }
            });
            // Assigned before startPreview so the first frames already pass the callback's check.
            mCamera = camera;
            camera.startPreview();
            Log.i(TAG, "camera " + id + " at " + mPreviewWidth + "x" + mPreviewHeight);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to open camera " + id, e);
            // Released here only while mCamera does not yet own it; once assigned, close()
            // releases it, so it is never released twice.
            if (camera != null && mCamera == null) {
                camera.release();
            }
            close();
        }
    }

    @Override
    protected void close() {
        if (mCamera != null) {
            Camera camera = mCamera;
            mCamera = null;
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
        }
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
    }
}
