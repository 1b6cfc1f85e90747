/*
 * Runs a camera preview and streams each frame, together with the camera's orientation, to native
 * code. initialize chooses the Camera1 loader below Lollipop and the Camera2 loader otherwise,
 * then wires up the frame listener; it must run before start, stop or switchFace. Those three
 * calls post runnables to the UI thread, and the runnables share the static loader, facing, size
 * and previewing fields. The host's onPause and onResume reopen the camera at the stored size only
 * while previewing.
 */
package com.netease.messiah;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.netease.messiah.camera.Camera1Loader;
import com.netease.messiah.camera.Camera2Loader;
import com.netease.messiah.camera.CameraLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class Photographer {

    static {
        System.loadLibrary("Game");
    }

    private static CameraLoader mCameraLoader;

    private Activity mActivity = null;
    
    static public Photographer  instance = null;
    
    public Photographer( Activity act )
    {
        mActivity = act;
    }

    static public Photographer getInstance() 
    {
        if(instance == null)
        {
            Log.e("Messiah Photographer", "instance is null" );
        }
        
        return instance;
    }

    public void initialize(){

        // The singleton is set here rather than in the constructor, so getInstance returns null
        // until initialize runs.
        instance = this;

        NativeRegisterClass();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            mCameraLoader = new Camera1Loader(mActivity);
        }else{
            mCameraLoader = new Camera2Loader(mActivity);
        }

        mCameraLoader.setOnPreviewFrameListener(new Function3<byte[], Integer, Integer, Unit>() {
            @Override
            public Unit invoke(byte[] data, Integer width, Integer height) {
                // The loader's current orientation is sent with every frame; returning null
                // satisfies the Kotlin Unit return type.
                NativeOnPreviewFrame(data, width, height, mCameraLoader.getCameraOrientation());
                return null;
            }
        });
    }

    public native static void NativeRegisterClass();

    /**
     * Tracks the active camera, starting with the back one, so a start call switches only when the
     * other side is requested.
     */
    private static boolean  mFacingFront = false;
    private static int      mWidth = 0;
    private static int      mHeight = 0;
    private static boolean  mPreviewing = false;
    public native static void NativeOnPreviewFrame(byte[] data,int cols, int rows, int rangle );

    public void start(boolean front, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        // Set on the calling thread before the UI-thread start runs, so an onResume arriving in
        // between also reopens the camera.
        mPreviewing = true;

        mActivity.runOnUiThread(new StartCameraRunnable(front));
    }

    public static class StartCameraRunnable implements Runnable
    {
        boolean _front;
        public StartCameraRunnable(boolean front)
        {
            _front = front;
        }

        @Override
        public void run() {
            if (_front != mFacingFront) {
                mCameraLoader.setFacingFront(_front);
                mFacingFront = _front;
            }

            mCameraLoader.onResume(mWidth, mHeight);
        }
    }

    public static class StopCameraRunnable implements Runnable
    {
        @Override
        public void run() {
            mPreviewing = false;
            mCameraLoader.onPause();
        }
    }

    public void stop()
    {
        mActivity.runOnUiThread(new StopCameraRunnable());
    }

    public static class SwitchFaceRunnable implements Runnable
    {
        public SwitchFaceRunnable()
        {

        }

        @Override
        public void run() {
            // With a single camera the facing flag is left unchanged, which keeps it in step with
            // the loader.
            if (!mCameraLoader.hasMultipleCamera())
                return;

            mFacingFront = !mFacingFront;
            mCameraLoader.switchCamera();
        }
    }

    public void switchFace()
    {
        mActivity.runOnUiThread(new SwitchFaceRunnable());
    }

    public void onPause(){
        if(mPreviewing){
            mCameraLoader.onPause();
        }
    }

    public void onResume(){
        if(mPreviewing){
            mCameraLoader.onResume(mWidth, mHeight);
        }

    }
}
