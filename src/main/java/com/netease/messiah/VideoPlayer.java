/*
 * Plays one video in its own activity over a black, full-window frame and reports its end to the
 * engine. onCreate reads the intent, builds the surface and starts an asynchronous prepare.
 * onPrepared picks the audio track, sizes the surface and starts playback. The surface callbacks
 * attach or detach the display while the player exists. Completion, error, a touch skip and a
 * failed setDataSource all exit through endVideo.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fullscreen player started by Platform.playFullScreenVideo. Extras: videoPath; videoScaleMode 0
 * keeps the aspect ratio, other values fill the screen; a non-zero videoControlMode lets a touch
 * end the video early; soundIdx, when present, selects that audio track. Completion, an error or
 * a skip all end in Platform.OnVideoPlayEnd(videoPath), once, and the player closes.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    private static final String TAG = "Messiah VideoPlayer";

    /**
     * Set to null once released; every later use checks for null first.
     */
    private MediaPlayer mPlayer = null;
    private SurfaceView mSurface = null;
    private String mVideoPath = null;
    private int mScaleMode = 0;
    private int mControlMode = 0;
    private int mSoundIdx = -1;
    /**
     * Set by the first endVideo; any later call from completion, error or touch returns at once.
     */
    private boolean mEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoPath");
        mScaleMode = intent.getIntExtra("videoScaleMode", 0);
        mControlMode = intent.getIntExtra("videoControlMode", 0);
        mSoundIdx = intent.getIntExtra("soundIdx", -1);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        mSurface = new SurfaceView(this);
        root.addView(mSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        mSurface.getHolder().addCallback(this);

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        // Any exception from setDataSource or prepareAsync ends the video immediately, so the
        // engine still gets its end callback even though nothing played.
        try {
            mPlayer.setDataSource(mVideoPath);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mVideoPath + ": " + e);
            endVideo();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mSoundIdx >= 0) {
            selectAudioTrack(mp, mSoundIdx);
        }
        // The surface is sized here because the video's dimensions are known only after prepare.
        layoutSurface(mp.getVideoWidth(), mp.getVideoHeight());
        mp.start();
    }

    /**
     * soundIdx counts audio tracks only: 1 is the second audio track, whatever other tracks lie
     * between them.
     */
    private void selectAudioTrack(MediaPlayer mp, int soundIdx) {
        try {
            MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
            // Counts only the audio tracks seen so far. For example, with tracks [video, audio,
            // text, audio] and soundIdx 1, index 3 is selected. If soundIdx is not below the
            // number of audio tracks, nothing is selected and the default track plays.
            int audio = 0;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (audio == soundIdx) {
                        mp.selectTrack(i);
                        return;
                    }
                    audio++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot select audio track " + soundIdx + ": " + e);
        }
    }

    /**
     * Scale mode 0 fits the video inside the screen and centres it; any other mode fills it.
     */
    private void layoutSurface(int videoWidth, int videoHeight) {
        ViewGroup root = (ViewGroup) mSurface.getParent();
        int width = root.getWidth();
        int height = root.getHeight();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // When any size is zero, as before the root has been laid out, the surface keeps
        // MATCH_PARENT and fills the screen.
        if (mScaleMode == 0 && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Compares aspect ratios by cross-multiplying in long, which avoids overflow. For a
            // 1920x1080 video on a 1080x2340 root, 1920*2340 > 1080*1080, so the video is the
            // wider shape: width 1080, height 1080*1080/1920 = 607.
            if ((long) videoWidth * height > (long) videoHeight * width) {
                lp.width = width;
                lp.height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                lp.height = height;
                lp.width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        mSurface.setLayoutParams(lp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        endVideo();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error " + what + ":" + extra + " playing " + mVideoPath);
        endVideo();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting ends the video, so one tap produces one end rather than one per
        // move event.
        if (mControlMode != 0 && event.getAction() == MotionEvent.ACTION_UP) {
            endVideo();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void endVideo() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        // The player is released before the engine is told, so a new video started from the end
        // callback does not compete with this one.
        releasePlayer();
        Platform.OnVideoPlayEnd(mVideoPath);
        finish();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // The display is detached so the player does not keep drawing into a surface that no
            // longer exists.
            mPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that did not pass through endVideo; in that case the engine is not
        // told the video ended.
        releasePlayer();
        super.onDestroy();
    }
}
