/*
 * Records microphone audio to a file and plays such files back for native game code, each through
 * one lazily created Android media object. Integer state fields track each object's lifecycle, and
 * the start methods refuse to run unless the matching prepare succeeded. Every prepare first stops
 * active playback, or else an active recording. Listeners reset the media objects on errors, and
 * playback completion is reported to native code. The native library loads when the class is first
 * used, and initialize() publishes the instance and registers it with native code.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Record
{
    private final String TAG = "Messiah Record";

    // Activity
    private Activity		m_activity;

    // Record Instance
    public static Record instance = null;

    public Record(Activity activity) {
         m_activity = activity;
    }

    /**
     * Returns null until initialize() has been called on some Record.
     */
    public static Record getInstance() {
    	Log.d("Messiah Record", "getInstance");
        if (instance == null)
    		Log.d("Messiah Record", "instance is null");
        return instance;
    }

    public void initialize() {
    	instance = this;
        NativeRegisterClass();
    }

	/**
	 * Prepares then starts, returning false if either step fails.
	 */
	public boolean startNativeRecording(String filePath) {
		boolean result = prepareRecord(filePath);
		if (false == result) {
			return result;
		}

		return startRecord();
	}

    public void endNativeRecording() {
        stopRecord();
    }

    public boolean isNativeRecording() {
        return isRecording();
    }

    /**
     * The volume is stored before startPlay because startPlay applies mPlayVolume right after
     * starting. A failed prepare silently skips playback.
     */
    public void playNativeRecording(String filePath, float volume)
    {
		boolean result = preparePlay(filePath);
		if (false == result) {
			return;
		}

		setPlayVolume(volume);
		startPlay();
    }

    public void stopPlayingNativeRecording() {
        stopPlay();
    }

	/**
	 * Only one is stopped: when playback is active, recording is not checked.
	 */
	private void interruptAll() {
		if (isPlaying()) {
			stopPlay();
		} else if (isRecording()) {
			stopRecord();
		}
	}

	private static final int PLAYER_STATE_NONE = 0;
	private static final int PLAYER_STATE_IDLE = 1;	  
	private static final int PLAYER_STATE_PREPARED = 2;
	private static final int PLAYER_STATE_PLAYING = 3;
	private static final int PLAYER_STATE_RELEASED = 4;

	private static final int RECORDER_STATE_NONE = 0;
	private static final int RECORDER_STATE_IDLE = 1;
	private static final int RECORDER_STATE_PREPARED = 2;
	private static final int RECORDER_STATE_RECORDING = 3;
	private static final int RECORDER_STATE_RELEASED = 4;

	private int mRecorderState = RECORDER_STATE_NONE;
	private int mPlayerState = PLAYER_STATE_NONE;

	public boolean prepareRecord(final String filePath) {
		Log.d(TAG, "native-recorder: prepare record.");
		interruptAll();

		// The recorder and its listener are created once and reused; reset returns a reused
		// recorder to its initial state before it is configured again.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			if (mRecorderListener == null) {
				mRecorderListener = new GameVoiceRecorderListener(this);
			}
			mRecorder.setOnErrorListener(mRecorderListener);
			mRecorder.setOnInfoListener(mRecorderListener);
			mRecorderState = RECORDER_STATE_IDLE;
		}
		mRecorder.reset();
		
		try {
			// Source, format, file and encoder are set before prepare, as MediaRecorder requires.
			// Audio is AMR_NB, mono, 8000 Hz, capped at 60 * 1000 = 60000 ms.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
			mRecorder.setOutputFile(filePath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioChannels(1);
			mRecorder.setMaxDuration(60 * 1000);
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(16);
			mRecorder.prepare();
		} catch (Exception e) {
			Log.e(TAG, "native-recorder: prepare record catch Exception");
			mRecorder.reset();
			return false;
		}

		Log.d(TAG, "native-recorder: prepare record success.");
		mRecorderState = RECORDER_STATE_PREPARED;
		return true;
	}
	
	public boolean startRecord() {
		if (mRecorderState != RECORDER_STATE_PREPARED) {
			return false;
		}
		
		Log.d(TAG, "native-recorder: start record.");
		try {
			mRecorder.start();
			// getMaxAmplitude returns the peak since its last call, so this first call starts the
			// window that getAmplitude measures.
			mRecorder.getMaxAmplitude();
		}catch (Exception e) {
			Log.e(TAG, "native-recorder: start record catch Exception");
			mRecorder.reset();
			return false;
		}
		
		Log.d(TAG, "native-recorder: start record success.");
		mRecorderState = RECORDER_STATE_RECORDING;
		return true;
	}

	public void stopRecord() {
		Log.d(TAG, "native-recorder: stop recorder.");
		if (mRecorder != null) {
			// reset ends the recording and keeps the recorder reusable. The state becomes IDLE
			// even when no recorder exists.
			mRecorder.reset();
		}
		mRecorderState = RECORDER_STATE_IDLE;
	}

	public void releaseRecorder() {
		Log.d(TAG, "native-recorder: release recorder.");
		if (mRecorder != null) {
			// After release, the next prepareRecord builds a new recorder.
			mRecorder.release();
			mRecorder = null;     
		}
		mRecorderState = RECORDER_STATE_RELEASED;
	}

	public boolean isRecording() {
		return (mRecorderState == RECORDER_STATE_RECORDING) && (mRecorder != null);
	}

	public float getAmplitude() {
		float amplitude = 0.0f;
		if (isRecording()) {
			// The peak is divided by 15000 and clamped to 0..1: 7500 gives 0.5, while 30000 gives
			// 2.0, clamped to 1.
			amplitude = mRecorder.getMaxAmplitude() / 15000.0f;
			if (amplitude < 0.f) {
				amplitude = 0.0f;
			} else if (amplitude > 1.f) {
				amplitude = 1.f;
			}
		}

		return amplitude;
	}

	private MediaRecorder mRecorder = null;

	public static class GameVoiceRecorderListener implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
		public static final int SUCCESS = 0;
		public static final int ERROR = 1;
		public static final int PAUSE = 2;
		public static final int MAX_FILESIZE = 3;
		public static final int MAX_DURATION = 4;
		public static final int INTERRUPT = 5;
		public static final int UNKNOWN = 6;

		private Record mRecorder = null;

		GameVoiceRecorderListener(Record recorder)
		{
			mRecorder = recorder;
		}

		/**
		 * Any error or info event, including reaching the duration limit, resets the recording.
		 * Native code is not told.
		 */
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Log.e("Messiah Record", "native-recorder: record receive error msg.");
			mRecorder.stopRecord();
		}
	
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Log.e("Messiah Record", "native-recorder: record receive info msg.");
			mRecorder.stopRecord();
		}
	}

	private GameVoiceRecorderListener mRecorderListener = null;


	public static class GameVoicePlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
		private Record mRecord = null;

		public GameVoicePlayerListener(Record record) {
			mRecord = record;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Native code is notified before the player is reset.
			Record.NativePlayRecordingFinishCallback();
			mRecord.stopPlay();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mRecord.stopPlay();
			// Returning true marks the error as handled, so MediaPlayer does not follow it with
			// onCompletion.
			return true;
		}
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return true;
		}
	}

	public boolean preparePlay(final String filePath) {
		Log.d(TAG, "native-recorder: prepare play.");
		interruptAll();

		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			if (mPlayerListener == null)
				mPlayerListener = new GameVoicePlayerListener(this);
			mPlayer.setOnInfoListener(mPlayerListener);
			mPlayer.setOnErrorListener(mPlayerListener);
			mPlayer.setOnCompletionListener(mPlayerListener);
			mPlayerState = PLAYER_STATE_IDLE;
		}
		mPlayer.reset();

		// The player reads from the open file descriptor, and the stream is closed once prepare is
		// done with it.
		File file = new File(filePath);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			mPlayer.setDataSource(inputStream.getFD());
			mPlayer.prepare();
			inputStream.close();
		} catch(FileNotFoundException fileNotfound) {
			Log.e(TAG, "native-recorder: play file not found");
			// A missing file returns false; the player was already reset above.
			return false;
		} catch(Exception e) {
			mPlayer.reset();
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignore) {
			}
			Log.e(TAG, "native-recorder: prepare play voice failed");
			return false;
		}

		Log.d(TAG, "native-recorder: prepare play success.");
		mPlayerState = PLAYER_STATE_PREPARED;

		return true;
	}

	public boolean startPlay() {
		if (mPlayerState != PLAYER_STATE_PREPARED) {
			return false;
		}

		try {
			mPlayer.start();
			mPlayer.setVolume(mPlayVolume, mPlayVolume);
		} catch(Exception e) {
			mPlayer.reset();
			Log.e(TAG, "native-recorder: play voice failed");
			return false;
		}

		Log.d(TAG, "native-recorder: start play success.");
		mPlayerState = PLAYER_STATE_PLAYING;
		return true;
	}

	/**
	 * Without a player this does nothing, and the state stays as it was.
	 */
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayerState = PLAYER_STATE_IDLE;
		}
	}

	public void releasePlayer() {
		Log.d(TAG, "native-recorder: release player");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mPlayerState = PLAYER_STATE_RELEASED;
		}
	}

	public boolean isPlaying() {
		if (mPlayerState == PLAYER_STATE_PLAYING && mPlayer != null) {
			// Also asks the player itself, so playback that has finished reports false.
			return mPlayer.isPlaying();
		}
		return false;
	}

	public void setPlayVolume(float volume) {
		mPlayVolume = volume;
	}

	/**
	 * Kept across plays until setPlayVolume changes it; it is applied to both channels.
	 */
	private float mPlayVolume = 1.0f;
	private MediaPlayer mPlayer = null;
	private GameVoicePlayerListener mPlayerListener = null;

    static
    {
        // Loaded before any native method of this class can be called.
        System.loadLibrary("Game");
    }

    public static native void NativeRegisterClass();
    public static native void NativePlayRecordingFinishCallback();
}
