package com.netease.messiah.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Preview source Photographer drives from the UI thread. Frames go to the listener as NV21 bytes
 * with their size; the array is reused for later frames, so the listener copies what it keeps.
 */
public abstract class CameraLoader {

    protected static final String TAG = "Messiah Camera";

    private Function3<byte[], Integer, Integer, Unit> mOnPreviewFrame;
    protected boolean mFront = false;
    protected boolean mResumed = false;   // onResume..onPause, even if the open failed or is pending
    protected int mWidth = 0;             // last requested size
    protected int mHeight = 0;
    protected int mOrientation = 0;       // set by open()

    public void setOnPreviewFrameListener(Function3<byte[], Integer, Integer, Unit> listener) {
        mOnPreviewFrame = listener;
    }

    /** Opens the chosen camera at the supported size nearest to width x height (see nearestSize). */
    public void onResume(int width, int height) {
        mWidth = width;
        mHeight = height;
        mResumed = true;
        close();
        open();
    }

    /** Closes the camera; does nothing when none is open. */
    public void onPause() {
        mResumed = false;
        close();
    }

    /** Flips the facing and, if a camera is open, reopens it at the last requested size. */
    public void switchCamera() {
        mFront = !mFront;
        if (mResumed) {
            close();
            open();
        }
    }

    /** Sets the facing used by the next open. */
    public void setFacingFront(boolean front) {
        mFront = front;
    }

    /** Sensor orientation in degrees of the open camera, else of the one the next open picks. */
    public int getCameraOrientation() {
        return mResumed ? mOrientation : chosenOrientation();
    }

    public abstract boolean hasMultipleCamera();

    /** Sets mOrientation, then opens the camera of facing mFront at about mWidth x mHeight. */
    protected abstract void open();

    /** Releases whatever open() got; safe at any time. */
    protected abstract void close();

    protected abstract int chosenOrientation();

    protected void deliverFrame(byte[] data, int width, int height) {
        if (mOnPreviewFrame != null) {
            mOnPreviewFrame.invoke(data, width, height);
        }
    }

    /**
     * The {width, height} pair nearest to the request, null for none: least |dLong| + |dShort|,
     * long side against long side since cameras list landscape sizes and the game may ask in
     * portrait. Ties keep the earlier entry.
     */
    static int[] nearestSize(int[][] sizes, int width, int height) {
        int[] best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int[] s : sizes) {
            int dist = Math.abs(Math.max(s[0], s[1]) - Math.max(width, height))
                    + Math.abs(Math.min(s[0], s[1]) - Math.min(width, height));
            if (dist < bestDist) {
                best = s;
                bestDist = dist;
            }
        }
        return best;
    }
}
