/*
 * Lets native game code get a photo from the camera or the gallery and receive the path and size
 * of a saved JPEG. The constructor records the activity and the singleton. initPath then prepares
 * the directories and file locations, and selectPhoto shows a chooser dialog. The host activity
 * must forward its results into onActivityResult. That method either saves the image directly or
 * starts a crop screen, and it saves the crop's output when that result arrives later. Results
 * reach the native side through OnGetPhotoPathCallback, and the crop mode chosen in selectPhoto is
 * kept in fields until the matching result comes back.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    static {
        // Loads the native library that implements NativeRegisterClass and OnGetPhotoPathCallback;
        // it must be loaded before either is called.
        System.loadLibrary("Game");
    }

    /**
     * Directory that receives the saved photo-N.jpg files; initPath sets it to the given root plus
     * /LocalData/capture_img.
     */
    private String m_pick_root = null;
    /**
     * Singleton set by the constructor; initPath writes through it, so a Photo must be constructed
     * before initPath runs.
     */
    public static Photo instance = null;
    /**
     * Static, so a later constructor call replaces the activity that every method uses.
     */
    private static Activity m_activity = null;

    /**
     * Where the camera app writes the full-size shot; null until initPath succeeds.
     */
    private File m_captureFile = null;
    /**
     * Destination the crop screen writes into, inside the app cache directory.
     */
    private File m_cropFile = null;

    /**
     * False until initPath has made both directories; while it is false, selectPhoto reports no
     * photo at once.
     */
    private boolean m_enable = false;

    public Photo(Activity act) {
        m_activity = act;
        instance = this;

        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));

        // The VM policy is replaced only when both the device and the app's target SDK are N or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (m_activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                detectFileUriExposure();
            }
        }
    }

    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if(instance == null)
            Log.d("Messiah Photo", "instance is null");
        return instance;
    }

    public void detectFileUriExposure() {
        // Installs an empty VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void initialize() {
        NativeRegisterClass();
    }
    public native static void NativeRegisterClass();

    /**
     * Below Android R the capture file goes under the pick root; from R on it goes in the shared
     * Pictures directory, while saved results still go under the pick root.
     */
    static public void initPath(String path) {
        instance.m_enable = true;
        instance.m_pick_root = path + "/LocalData/capture_img";

        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));

        File dir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            dir = new File(instance.m_pick_root);
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        // mkdirs reports failure without throwing, so the directory's existence is checked again
        // and a failure disables the feature.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", dir.getPath()));
            }
        }

        // The crop file lives in the cache directory, so that directory must exist as well.
        if (!m_activity.getCacheDir().exists()) {
            m_activity.getCacheDir().mkdirs();
            if (!m_activity.getCacheDir().exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
            }
        }

        // The file fields are set only when both directories are usable, so m_enable being true
        // implies they are non-null.
        if (instance.m_enable) {
            instance.m_captureFile = new File(dir, "messiah_capture.jpg");
            instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
            Log.d("Messiah Photo", String.format("Photo capture file: %s", instance.m_captureFile.getPath()));
        }
    }

    /**
     * Counter for output file names; selectPhoto increments it before use, so the first saved file
     * is photo-2.jpg and each selection gets a new name.
     */
    private int m_no = 1;

    /**
     * Set per selection: an enableCrop of 1 gives a square crop, -1 skips cropping, and any other
     * value crops at the source's aspect ratio.
     */
    private boolean m_asSquare = true;
    private boolean m_withoutClip = false;

    /**
     * Limits for the cropped result, used both as the decode target and as the clamp on the saved
     * size.
     */
    private int m_maxWidth = 2048;
    private int m_maxHeight = 2048;
    /**
     * Non-positive arguments are ignored, leaving the previous limits in place.
     */
    public void setMaxClipSize(int maxWidth, int maxHeight) {
        if (maxWidth > 0 && maxHeight > 0) {
            m_maxWidth = maxWidth;
            m_maxHeight = maxHeight;
        }
    }

    /**
     * Request code 4096 for the camera intent; onActivityResult matches against this value to
     * route camera results.
     */
    private int REQUEST_CAPTURE = 1 << 12;

    public void selectPhoto(int enableCrop) {
        Log.d("Messiah Photo", "Photo selectPhoto");

        // Without a successful initPath there are no file locations, so the native side is told
        // immediately that no photo was picked.
        if (!m_enable) {
            OnGetPhotoPathCallback("", 0, 0);
            return;
        }

        ++m_no;
        m_asSquare = (enableCrop == 1);
        m_withoutClip = (enableCrop == -1);

        // The dialog is built on the calling thread but shown on the UI thread below; because it
        // is not cancelable, it closes only through one of its three buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
            .setTitle(R.string.messiah_pick_image)
            .setIcon(R.drawable.ic_launcher)
            .setCancelable(false)
            .setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The camera app writes straight into m_captureFile through a file URI, and
                    // its result arrives under REQUEST_CAPTURE.
                    Uri origin = Uri.fromFile(m_captureFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no app handles image capture, nothing is launched and no callback is
                    // sent.
                    if (intent.resolveActivity(m_activity.getPackageManager()) != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, origin);
                        Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
                        m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
                    }
                }
            })
            .setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Messiah Photo", "Photo messiah_pick_from_library");
                    // Opens the gallery picker; its result comes back under Crop.REQUEST_PICK,
                    // with the chosen URI in the intent data.
                    Crop.pickImage(m_activity);
                }
            })
            .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnGetPhotoPathCallback("", 0, 0);
                }
            });

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Files left by an earlier selection are removed first, so the existence check
                // after a capture sees only the new shot.
                if (m_cropFile.exists()) {
                    m_cropFile.delete();
                }
                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }
                builder.create().show();
            }
        });
    }

    /**
     * Doubles the sample factor until both decoded sides fit the request, or until either side
     * would shrink to 1 pixel. Example: for a 4000x3000 image and a 2048x2048 request, factor 1
     * fails and factor 2 gives 2000x1500, so it returns 2. With a 4096 limit the same image
     * returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A non-positive limit means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0)
            return 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (true) {
            if ((height / inSampleSize) <= reqHeight && (width / inSampleSize) <= reqWidth) {
                break;
            }
            // This guard ends the loop for extreme aspect ratios, so one side may still exceed its
            // limit.
            if ((height / inSampleSize) <= 1 || (width / inSampleSize) <= 1) {
                break;
            }
            inSampleSize *= 2;
        }

        Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));

        return inSampleSize;
    }

    /**
     * Decodes only the image bounds, without pixels, and passes that width and height to
     * withAspect so the crop frame matches the source's shape; the Crop that withAspect returns
     * replaces the caller's.
     */
    public static Crop cropWithAspect(Context context, Uri uri, Crop crop) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        InputStream stream = context.getContentResolver().openInputStream(uri);
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, opts);
        stream.close();
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;

        return crop.withAspect(srcWidth, srcHeight);
    }

    /**
     * Works in two passes: the first decodes only the bounds to choose a power-of-two sample size,
     * and the second decodes the pixels with that size. The URI is opened twice because the first
     * pass consumes the stream. Returns null when the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        InputStream stream = context.getContentResolver().openInputStream(uri);
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, opts);
        stream.close();

        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;

        stream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts);
        stream.close();

        return bitmap;
    }

    /**
     * Returns true for the three request codes handled here and false otherwise, so the host can
     * route other results. Camera shots and gallery picks are either saved directly (no clip) or
     * sent to the crop screen. Crop results are decoded within the size limits, compressed and
     * reported.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d", resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Proceeds only when the camera has actually written the capture file.
                    if (m_captureFile.exists() && m_cropFile != null) {
                        if (m_withoutClip) {
                            Uri output = Uri.fromFile(m_captureFile);

                            // Uncropped images are decoded within 4096 pixels per side, not within
                            // the crop limits.
                            Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, output, 4096, 4096);
                            if (bitmap == null) {
                                OnGetPhotoPathCallback("", 0, 0);
                                return true;
                            }

                            String filename = String.format("photo-%d.jpg", m_no);
                            File file = new File(m_pick_root, filename);
                            // An existing file with the same name is replaced; otherwise the
                            // parent directory is created in case it was removed after initPath.
                            if (file.exists()) {
                                file.delete();
                            } else {
                                File dir = file.getParentFile();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }

                            String savePath = file.getAbsolutePath();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()));

                            // Scaling to the same size may return the source bitmap itself, which
                            // is why the source is recycled only when it differs from the result.
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            if (bitmap != null && !bitmap.equals(scaled) && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            // Uncropped photos use quality 100, since the decode has already
                            // bounded their size.
                            scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            if (scaled != null && !scaled.isRecycled()) {
                                scaled.recycle();
                            }

                            // The channel size is read before close, giving the number of bytes
                            // written.
                            Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d",
                                    savePath, width, height, 100, out.getChannel().size()));
                            out.close();

                            Photo.OnGetPhotoPathCallback(savePath, width, height);

                            // The capture file is deleted only after the native side has the saved
                            // path.
                            if (m_captureFile.exists()) {
                                m_captureFile.delete();
                            }
                        } else {
                            // The crop screen writes into m_cropFile and reports its result under
                            // Crop.REQUEST_CROP.
                            Uri origin = Uri.fromFile(m_captureFile);
                            Uri output = Uri.fromFile(m_cropFile);

                            if (origin != null && output != null) {
                                Crop crop = new Crop(origin).output(output);
                                if (crop != null) {
                                    if (m_asSquare) {
                                        crop = crop.asSquare();
                                    } else {
                                        crop = cropWithAspect(m_activity, origin, crop);
                                    }
                                }
                                if (crop != null) {
                                    crop.start(m_activity);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while decoding, writing or starting the crop is reported to
                    // native code as no photo.
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            }
        } else if (requestCode == Crop.REQUEST_PICK) {
            try {
                // m_cropFile being non-null means initPath succeeded; data carries the picked URI.
                if (resultCode == Activity.RESULT_OK && m_cropFile != null && data != null) {
                    if (m_withoutClip) {
                        // The picked URI is read directly and is never copied into the capture
                        // file.
                        Uri origin = data.getData();

                        Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, origin, 4096, 4096);
                        if (bitmap == null) {
                            OnGetPhotoPathCallback("", 0, 0);
                            return true;
                        }

                        String filename = String.format("photo-%d.jpg", m_no);
                        File file = new File(m_pick_root, filename);
                        if (file.exists()) {
                            file.delete();
                        } else {
                            File dir = file.getParentFile();
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                        }

                        String savePath = file.getAbsolutePath();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height,
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()));

                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        if (bitmap != null && !bitmap.equals(scaled) && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                            FileOutputStream out = new FileOutputStream(file);
                            scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        if (scaled != null && !scaled.isRecycled()) {
                            scaled.recycle();
                        }

                        Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d",
                                savePath, width, height, 100, out.getChannel().size()));
                        out.close();

                        Photo.OnGetPhotoPathCallback(savePath, width, height);
                    } else {
                        Uri origin = data.getData();
                        Uri output = Uri.fromFile(m_cropFile);

                        if (origin != null && output != null) {
                            Crop crop = new Crop(origin).output(output);
                            if (crop != null) {
                                if (m_asSquare) {
                                    crop = crop.asSquare();
                                } else {
                                    crop = cropWithAspect(m_activity, origin, crop);
                                }
                            }
                            if (crop != null) {
                                crop.start(m_activity);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                OnGetPhotoPathCallback("", 0, 0);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d", resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The crop library puts its output URI in the result intent.
                    Uri output = Crop.getOutput(data);
                    // Decoded against the configured limits, which may be smaller than the 4096
                    // used for uncropped photos.
                    Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, output, m_maxWidth, m_maxHeight);
                    if (bitmap == null) {
                        OnGetPhotoPathCallback("", 0, 0);
                        return true;
                    }

                    String filename = String.format("photo-%d.jpg", m_no);
                    File file = new File(m_pick_root, filename);
                    if (file.exists()) {
                        file.delete();
                    } else {
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }

                    String savePath = file.getAbsolutePath();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()));

                    // Each side is capped on its own; after sampling both sides usually fit
                    // already, so this matters mainly when sampling stopped at the 1-pixel guard.
                    width = width > m_maxWidth ? m_maxWidth : width;
                    height = height > m_maxHeight ? m_maxHeight : height;

                    // JPEG quality falls from 100 towards 70 as the image area grows
                    int quality = 100;
                    // Example with 2048x2048 limits: a 1024x1024 result gives R =
                    // 0.3/(4194304-65536) * (65536-1048576) + 1 ≈ 0.929, so quality 92. A 256x256
                    // result gives R = 1 and quality 100, and a full 2048x2048 result gives 0.7,
                    // so quality 70. Limits of 256 or less keep quality at 100 and skip the
                    // division.
                    if (m_maxWidth > 256 && m_maxHeight > 256)
                    {
                        double R = 0.3 / ((double) (m_maxWidth * m_maxHeight) - 256 * 256) * (256 * 256 - (double) (width * height)) + 1.0;
                        quality = (int)(100.0 * Math.min(1.0, Math.max(0.7, R)));
                    }

                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    if (bitmap != null && !bitmap.equals(scaled) && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    if (scaled != null && !scaled.isRecycled()) {
                        scaled.recycle();
                    }

                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d",
                            savePath, width, height, quality, out.getChannel().size()));
                    out.close();

                    Photo.OnGetPhotoPathCallback(savePath, width, height);

                    // Both intermediate files are removed once the final JPEG has been saved and
                    // reported.
                    if (m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
                    if (m_cropFile.exists()) {
                        m_cropFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // On a crop error, only the message from the result intent is logged.
                Log.d("Messiah Photo", String.format("Photo Crop Error: %s", Crop.getError(data).getMessage()));
            }
        } else {
            // Unrecognised request codes are left for the caller to handle.
            return false;
        }
        return true;
    }

    /**
     * Implemented natively; an empty path with zero width and height signals that no photo was
     * produced.
     */
    public native static void OnGetPhotoPathCallback(String path, int width, int height);

}
