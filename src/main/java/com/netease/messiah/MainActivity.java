/*
 * Builds and initializes every bridge in a fixed order in onCreate, then forwards later lifecycle,
 * input and result callbacks to the bridges kept in fields. Channel receives nearly every event.
 * Photo gets the first chance at activity results. Key and generic motion events reach the
 * activity's default handling only when Channel leaves them unconsumed. Bridges created without a
 * field are initialized once and are not called again from this class.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The game's activity: it creates every bridge with itself, initializes it, and hands on the
 * activity events that the bridges take. The native engine then reaches the bridges through their
 * getInstance().
 */
public class MainActivity extends Activity {
    /**
     * The bridges held in fields are exactly those that a later callback in this class forwards
     * to.
     */
    private Platform mPlatform;
    private Channel mChannel;
    private CCChat mCCChat;
    private CCLive mCCLive;
    private Photo mPhoto;
    private Photographer mPhotographer;
    private Push mPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game's surface; it also creates the window's decor, which MessiahEditText needs.
        setContentView(new SurfaceView(this));

        // Platform comes first, as MessiahEditText takes it; Channel sets up SdkMgr for Social.
        mPlatform = new Platform(this);
        mPlatform.initialize();
        mChannel = new Channel(this);
        // Channel is preinitialized before its initialize, and both run before Social, which
        // depends on what Channel sets up.
        mChannel.preinitialize();
        mChannel.initialize();
        new Social(this).initialize();
        new Dump(this).initialize();
        new Font(this).initialize();
        mCCChat = new CCChat(this);
        mCCChat.initialize();
        mCCLive = new CCLive(this);
        mCCLive.initialize();
        new MessiahEditText(this, mPlatform).initialize();
        new MessiahSpeechRecognizer(this).initialize();
        new MessiahWebView(this).initialize();
        mPhoto = new Photo(this);
        mPhoto.initialize();
        mPhotographer = new Photographer(this);
        mPhotographer.initialize();
        mPush = new Push(this);
        mPush.initialize();
        new Record(this).initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChannel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mChannel.onResume();
        mCCLive.onResume();
        mPhotographer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mChannel.OnPause();
        mCCLive.onPause();
        mPhotographer.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mChannel.onStop();
    }

    @Override
    protected void onDestroy() {
        // The bridges are torn down before super.onDestroy, while the activity has not yet run its
        // own teardown.
        mPlatform.onDestroy();
        mCCChat.onDestroy();
        mCCLive.onDestroy();
        mChannel.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mChannel.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // BACK goes to the SDK (its exit view); the game itself does not close on it.
        mChannel.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mChannel.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChannel.onConfigurationChanged(newConfig);
        SplashDialog.onConfigurationChanged(this);
        // Platform is given the new orientation only after Channel and the splash dialog have
        // handled the change.
        Platform.SetScreenOrientation(newConfig.orientation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPlatform.onNewIntent(intent);
        mPush.onNewIntent(intent);
        mChannel.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo returns true when it consumed the result. Only unconsumed results go on to
        // Channel, so a request code that both handle reaches Photo alone.
        if (!mPhoto.onActivityResult(requestCode, resultCode, data)) {
            mChannel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mChannel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions and results are paired by index, and the loop stops at the shorter array, so
        // arrays of unequal length drop the extra entries instead of throwing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Platform.OnRequestPermissionsResult(permissions[i], grantResults[i]);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuits: a key event that Channel consumes never reaches the activity's own
        // dispatch or the game surface.
        return mChannel.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return mChannel.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
    }
}
