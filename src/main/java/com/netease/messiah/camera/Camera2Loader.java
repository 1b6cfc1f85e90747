/*
 * Implements CameraLoader with camera2. open picks a camera by facing, sizes an ImageReader to the
 * nearest YUV output, then asks for the device asynchronously. onOpened starts a capture session,
 * and its onConfigured starts the repeating request that fills the reader. Each asynchronous
 * callback compares the generation captured at open with mGeneration, so results of an open
 * superseded by close() are closed and dropped. Each arriving image is packed into the reused
 * mFrame and delivered.
 */
package com.netease.messiah.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * camera2 loader (Lollipop on): repeating TEMPLATE_PREVIEW into a YUV_420_888 ImageReader, each
 * Image packed into NV21. Callbacks run on the main looper, Photographer's thread, so a close never
 * races a frame in conversion; close() bumps mGeneration so an abandoned open closes what it gets.
 */
public class Camera2Loader extends CameraLoader {

    private final CameraManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by every close(); a callback acts only while this still equals the value its
     * open captured.
     */
    private int mGeneration = 0;
    private CameraDevice mDevice = null;
    private CameraCaptureSession mSession = null;
    private ImageReader mReader = null;
    /**
     * toNv21 reuses this across frames while the size stays the same, which is why listeners must
     * copy what they keep.
     */
    private byte[] mFrame = null;

    public Camera2Loader(Activity activity) {
        mManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public boolean hasMultipleCamera() {
        return cameraIds().length > 1;
    }

    @Override
    protected int chosenOrientation() {
        return orientationOf(chosenCameraId());
    }

    private String[] cameraIds() {
        try {
            return mManager.getCameraIdList();
        } catch (CameraAccessException e) {
            // On access failure the list is empty, so the device looks cameraless instead of
            // throwing.
            return new String[0];
        }
    }

    private <T> T info(String id, CameraCharacteristics.Key<T> key) {
        try {
            // A null id, or a failed lookup, yields null; callers treat null as unknown, e.g.
            // orientation 0.
            return id == null ? null : mManager.getCameraCharacteristics(id).get(key);
        } catch (CameraAccessException e) {
            return null;
        }
    }

    private int orientationOf(String id) {
        Integer degrees = info(id, CameraCharacteristics.SENSOR_ORIENTATION);
        return degrees == null ? 0 : degrees;
    }

    /** First camera with the wanted facing, else the first listed; null when there is none. */
    private String chosenCameraId() {
        String[] ids = cameraIds();
        int want = mFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : ids) {
            Integer facing = info(id, CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == want) {
                return id;
            }
        }
        // Falls back to the first listed id when none has the wanted facing.
        return ids.length > 0 ? ids[0] : null;
    }

    @Override
    protected void open() {
        final String id = chosenCameraId();
        mOrientation = orientationOf(id);
        if (id == null) {
            Log.e(TAG, "no camera to open");
            return;
        }
        // Captured now so that every callback of this open can tell whether a close() has happened
        // since.
        final int generation = mGeneration;
        try {
            // Nearest YUV output size, else the request itself.
            StreamConfigurationMap map = info(id, CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] outputs = map == null ? new Size[0] : map.getOutputSizes(ImageFormat.YUV_420_888);
            int[][] sizes = new int[outputs.length][];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = new int[] {outputs[i].getWidth(), outputs[i].getHeight()};
            }
            // Example: a 720x1280 request against outputs {1920x1080, 1280x720} scores
            // |1920-1280|+|1080-720| = 1000 and 0+0 = 0, so 1280x720 is chosen. With no listed
            // outputs, the request itself is used.
            int[] size = sizes.length > 0 ? nearestSize(sizes, mWidth, mHeight) : new int[] {mWidth, mHeight};

            // Holds at most two images: one can be converted while the next arrives, and
            // acquireLatestImage skips older ones.
            mReader = ImageReader.newInstance(size[0], size[1], ImageFormat.YUV_420_888, 2);
            mReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // A reader that has been replaced or closed no longer equals mReader, so its
                    // images are not acquired.
                    Image image = reader == mReader ? reader.acquireLatestImage() : null;
                    if (image != null) {
                        // The image is closed in finally so a failing conversion or listener
                        // cannot use up the reader's two slots.
                        try {
                            onImage(image);
                        } finally {
                            image.close();
                        }
                    }
                }
            }, mHandler);
            mManager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // A close() happened while the device was opening, so the device is closed at
                    // once rather than kept.
                    if (generation != mGeneration) {
                        camera.close();
                    } else {
                        mDevice = camera;
                        startSession(generation);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect is handled as an error with code -1, so both paths close the
                    // device and, when still current, the loader.
                    onError(camera, -1);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera " + id + " lost, error " + error);
                    camera.close();
                    // Only the current generation tears the loader down. mDevice is cleared first
                    // because the device was just closed, so close() skips it.
                    if (generation == mGeneration) {
                        mDevice = null;
                        close();
                    }
                }
            }, mHandler);
            Log.i(TAG, "opening camera " + id + " at " + size[0] + "x" + size[1]);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "failed to open camera " + id, e);
            close();
        }
    }

    private void startSession(final int generation) {
        try {
            // Needs mDevice and mReader from the same generation; onOpened calls this only after
            // checking that generation.
            final CaptureRequest.Builder request = mDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(mReader.getSurface());
            mDevice.createCaptureSession(Collections.singletonList(mReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // A session configured after a close() belongs to an abandoned open and is
                    // closed straight away.
                    if (generation != mGeneration) {
                        session.close();
                        return;
                    }
                    mSession = session;
                    try {
                        // No capture callback is given; frames arrive only through the ImageReader
                        // listener.
                        session.setRepeatingRequest(request.build(), null, mHandler);
                    } catch (CameraAccessException | RuntimeException e) {
                        Log.e(TAG, "preview request failed", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Only logs; the device stays open, delivering no frames, until the next
                    // close().
                    Log.e(TAG, "capture session not configured");
                }
            }, mHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "capture session failed", e);
        }
    }

    @Override
    protected void close() {
        // Incremented first, so every pending callback of the abandoned open sees a stale
        // generation, even one that arrives after this returns.
        mGeneration++;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mDevice != null) {
            mDevice.close();
            mDevice = null;
        }
        if (mReader != null) {
            // The listener is removed before the reader is closed, so no frame callback runs on a
            // closed reader.
            mReader.setOnImageAvailableListener(null, null);
            mReader.close();
            mReader = null;
        }
    }

    /** Called by the ImageReader listener for each frame: packs it into NV21 and sends it on. */
    void onImage(Image image) {
        mFrame = toNv21(image, mFrame);
        deliverFrame(mFrame, image.getWidth(), image.getHeight());
    }

    /**
     * Packs a YUV_420_888 image into NV21: the Y plane, then a V,U pair per 2x2 block, reading each
     * plane through its own row and pixel stride. out is reused when its length fits.
     */
    static byte[] toNv21(Image image, byte[] out) {
        int w = image.getWidth();
        int h = image.getHeight();
        // U and V are half resolution on both axes, and odd sizes round down. For example, 640x480
        // needs 307200 + 2*320*240 = 460800 bytes.
        int size = w * h + 2 * (w / 2) * (h / 2);
        if (out == null || out.length != size) {
            out = new byte[size];
        }
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], w, h, out, 0, 1);
        copyPlane(planes[2], w / 2, h / 2, out, w * h, 2);      // V comes first in NV21
        // U fills the odd offsets after the Y plane, interleaving with V as V,U,V,U.
        copyPlane(planes[1], w / 2, h / 2, out, w * h + 1, 2);
        return out;
    }

    /** Copies cols x rows samples of a plane into out from offset on, one every step bytes. */
    private static void copyPlane(Image.Plane plane, int cols, int rows, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int r = 0; r < rows; r++) {
            int src = r * rowStride;
            // Fast path: a tightly packed plane copied into consecutive bytes is read one row at a
            // time through a duplicate, which leaves the shared buffer's position unchanged.
            if (pixelStride == 1 && step == 1) {
                ByteBuffer row = buffer.duplicate();
                row.position(src);
                row.get(out, offset, cols);
                offset += cols;
            } else {
                for (int c = 0; c < cols; c++, offset += step) {
                    // Absolute reads. Multiplying by pixelStride skips interleaved neighbour
                    // samples, e.g. every other byte when pixelStride is 2.
                    out[offset] = buffer.get(src + c * pixelStride);
                }
            }
        }
    }
}
