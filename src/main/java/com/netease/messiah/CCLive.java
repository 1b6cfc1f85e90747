/*
 * Drives one streamed or local video player for the game's native code and reports its events
 * back. StartLive or StartLiveWithLocalVideo creates the player, wires the listeners below and
 * picks a hardware-texture or software-decoding path. StopLive releases the player, which makes a
 * new start possible. Player events become "android:..." strings passed to OnNotify, and software
 * raw-data frames go to NativeOnFrameRawData. A redraw request only sets the static updated flag,
 * which UpdateFrame later consumes. Most controls do nothing, or return zero or false, while no
 * player exists.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive {
	static public CCLive instance = null;
	/**
	 * The redraw listener sets this flag and UpdateFrame clears it; being static, it is shared by
	 * every instance.
	 */
	public static boolean updated = false;

	private Activity mActivity = null;

	public CCLive(Activity activity) {
		mActivity = activity;
	}

	public static CCLive getInstance() {
		if (null == instance) {
			Log.e("Messiah CCLive", "instance is null");
		}
		return instance;
	}

	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}

	public void onDestroy() {
		StopLive();
	}

	/**
	 * Hardware decoding counts as supported only when the player reports a non-null, non-empty
	 * preferred H.264 decoder name.
	 */
	public boolean IsSupportHardDec() {
		String dec = IjkMediaPlayer.getPreferH264Decoder();
		if (dec == null) {
			Log.e("Messiah CCLive", "IsSupportHardDec: null");
			return false;
		}
		Log.e("Messiah CCLive", "IsSupportHardDec: " + dec);
		return !dec.equals("");
	}

	/**
	 * Null whenever no playback is set up; both start methods return 0 while it is non-null.
	 */
	public IjkMediaPlayer mPlayer = null;
	/**
	 * Kept so a loop count set before StartLiveWithLocalVideo is applied when the player is
	 * created.
	 */
	public int mLoopCount = 1;

    private IMediaPlayer.OnSoftDecodeListener mOnSoftDecodeRawData = new IMediaPlayer.OnSoftDecodeListener() {
        @Override
        public void onRawImageAvailable(ByteBuffer y_buf, int y_stride, ByteBuffer u_buf, int u_stride, ByteBuffer v_buf, int v_stride,
                                        int width, int height, int type) {
            NativeOnFrameRawData(y_buf, y_stride, u_buf, u_stride, v_buf, v_stride, width, height, type);
        }
    };

	private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture() {
		@Override
		public void onRequestUpdateTexture() {
			// Only flags the texture as stale; UpdateFrame performs the actual update.
			updated = true;
		}
	};

	private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener() {
		@Override
		public void setVbrList(List<String> vbrList, String curVbs) {
			// Joins the entries with ";" and takes the first entry as the default, so ["a","b"]
			// sends "a;b" and "a". An empty list sends two empty strings.
			String strVbrList = "";
			String defaultVbs = "";
			for (int i = 0; i < vbrList.size(); i++) {
				strVbrList = strVbrList + vbrList.get(i);
				if (i < vbrList.size() - 1)
					strVbrList = strVbrList + ";";
				if (i == 0)
					defaultVbs = vbrList.get(0);
			}
			OnVbrsUpdate(strVbrList, defaultVbs);
		}
	};

	private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener() {
		@Override
		public void notifyIsFreeStream(int isFree) {
			OnNotify("android:netfree:" + isFree);
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			OnNotify("android:buffer:"+percent);
		}
	};
	
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what,int errorCode) {
			Log.e("Messiah CCLive", "OnErrorListener : "+what+":"+errorCode);
			OnNotify("android:error:"+what+":"+errorCode);
			// Returning true reports the error as handled by this listener after it has been
			// forwarded.
			return true;
		}
	};

	private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			OnNotify("android:finish:1");
		}
	};
	private IMediaPlayer.onReportStatics mReportStatics = new IMediaPlayer.onReportStatics() {
		@Override
		public void reportHttpStatics(String url)
		{
			OnNotify("android:url:" + url);
		}
	};
	private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer iMediaPlayer) {
			OnNotify("android:prepare");
		}
	};

	/**
	 * Returns 1 once StartPlay has been called, whatever code it returns, since that code is only
	 * logged. Returns 0 when there is no activity, when a player already exists, or when setup
	 * throws.
	 */
	public int StartLive(String cuid, String uvsrc, String urs, String sid, String vbr, String key, long logSession,
			int textureID, int netfree,boolean hardRender, boolean softDecodeRawData) {
		if (mActivity == null) { return 0; }
		try {
			if (mPlayer != null)
				return 0;
			Log.e("Messiah CCLive", "StartLive Begin : " + textureID);
			mPlayer = new IjkMediaPlayer();
			mPlayer.setDevMode(0);
			mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
			mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
			mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
			mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setOnCompletionListener(mCompListener);
			mPlayer.setOnReportStatics(mActivity,mReportStatics);
			mPlayer.setOnPreparedListener(mPrepareListener);
			mPlayer.setSoftDecoderListener(mOnSoftDecodeRawData);

			// The hardware texture path is taken only when raw data is not requested. Asking for
			// raw data forces the software path with MediaCodec disabled, and setSoftDecodeRawData
			// receives 1 or 0 to match.
			if( hardRender && !softDecodeRawData ) {
				mPlayer.setHardDecodeTexture(textureID);
				mPlayer.setMediaCodecEnabled(true);
				Log.e("Messiah CCLive", "StartLive OES");
			}
			else {
				mPlayer.setTextureId(textureID);
				mPlayer.setMediaCodecEnabled(false);
				mPlayer.setSoftDecodeRawData(softDecodeRawData ? 1 : 0);
				Log.e("Messiah CCLive", "StartLive Not OES");
				if( softDecodeRawData ) {
					Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
				}
			}

			int res = mPlayer.StartPlay(cuid, uvsrc, urs, logSession, sid, vbr, key, false);
			Log.e("Messiah CCLive", "StartLive Begin res : " + res);
			return 1;
		} catch (Exception ex) {
			Log.e("Messiah CCLive", "StartLive Failed");
			// The half-set-up player is released, so a later start is not refused.
			StopLive();
		}
		return 0;
	}

	/**
	 * Uses the same setup as StartLive but for a local file, plus the stored loop count. It
	 * registers no prepared listener, so no "android:prepare" notice is sent.
	 */
	public int StartLiveWithLocalVideo(String path, int textureID, boolean hardRender, boolean softDecodeRawData ) {
		if (mActivity == null) { return 0; }
		try {
			if (mPlayer != null)
				return 0;
			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : " + path);
			mPlayer = new IjkMediaPlayer();
			mPlayer.setDevMode(0);
			mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
			mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
			mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
			mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setOnCompletionListener(mCompListener);
			mPlayer.setOnReportStatics(mActivity,mReportStatics);
			mPlayer.setLoopLocalFileNumber(mLoopCount);
			mPlayer.setSoftDecoderListener(mOnSoftDecodeRawData);
			if( hardRender && !softDecodeRawData ) {
				mPlayer.setHardDecodeTexture(textureID);
				mPlayer.setMediaCodecEnabled(true);
				Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
			}
			else {
				mPlayer.setTextureId(textureID);
				mPlayer.setMediaCodecEnabled(false);
				mPlayer.setSoftDecodeRawData(softDecodeRawData ? 1 : 0);
				Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
				if( softDecodeRawData ) {
					Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
				}
			}

			int res = mPlayer.StartPlay(path);
			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : " + res);
			return 1;
		} catch (Exception ex) {
			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
			StopLive();
		}
		return 0;
	}

	/**
	 * Updates the texture at most once per redraw request, because the flag is cleared before
	 * updateTextureContent runs. Returns false when no request is pending or no player exists.
	 */
	public boolean UpdateFrame() {
		if (mPlayer != null && updated) {
			updated = false;
			mPlayer.updateTextureContent();
			return true;
		}
		return false;
	}

	public void MuteLive(int value) {
		if (mPlayer != null)
			mPlayer.setMuted(value);
	}

	/**
	 * The count is stored for later local playback and also applied to the current player if there
	 * is one.
	 */
	public void SetLoopCount(int loopCount) {
		mLoopCount = loopCount;
		if (mPlayer != null)
			mPlayer.setLoopLocalFileNumber(loopCount);
	}

	/**
	 * True only when the player returns 0 for opening the given URL; false when there is no
	 * player.
	 */
	public boolean OpenCCApp(String formatUrl) {

		if (mPlayer == null)
			return false;

		if (mPlayer.OpenCCApp(mActivity, formatUrl) == 0) {
			return true;
		}
		return false;
	}

	public void SetLogEnable(boolean enable) {
		if (mPlayer != null)
			mPlayer.setLogEnabled(enable);
	}

	public int GetVideoHeight() {
		if (mPlayer != null)
			return mPlayer.getVideoHeight();
		return 0;
	}

	public double GetCurrentPosition() {
		if (mPlayer != null)
			return mPlayer.getCurrentPosition();
		return 0.0;
	}

	public int GetVideoWidth() {
		if (mPlayer != null)
			return mPlayer.getVideoWidth();
		return 0;
	}

	/**
	 * Clears the texture, bitrate-list, free-stream and error listeners before stopping and
	 * releasing. It then drops the reference so a later start is accepted, and it does nothing
	 * when no player exists.
	 */
	public void StopLive() {
		if (mPlayer != null) {
			mPlayer.setOnReUpdateTextureListener(null);
			mPlayer.setOnGetVbrListListener(null);
			mPlayer.setNotifyIsFreeStreamListener(null);
			mPlayer.setOnErrorListener(null);
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			Log.e("Messiah CCLive", "StopLive");
		}
	}

	public void Pause(int pause) {
		if (mPlayer == null) {
			return;
		}

		// A value of 0 resumes playback; any other value pauses it.
		if (pause == 0) {
			mPlayer.start();
		} else {
			mPlayer.pause();
		}
	}

	public void Seek(float time) {
		if (mPlayer == null) {
			return;
		}
		// The time is a fraction of the duration: with a duration of 60000, a time of 0.5 seeks to
		// 30000.
		mPlayer.seekTo((long)(mPlayer.getDuration() * (double)time));
	}

	public void SetVolume(float volume) {
		if (mPlayer == null) {
			return;
		}
		// Applies the same volume to both channels.
		mPlayer.setVolume(volume, volume);
	}

	public void SetAvCodecOption(String key, String value) {
		if (mPlayer == null) {
			return;
		}

		mPlayer.setAvCodecOption(key, value);
	}

	public void SetFrameDrop(int frameDrop)
	{
		if (mPlayer == null)
			return;
		mPlayer.setFrameDrop(frameDrop);
	}

	/**
	 * These calls go straight to the messaging and live-data SDKs and work whether or not a player
	 * exists.
	 */
	public int ControlLiveMsg(String msg, int logSession) {
		return CCMsgSdk.shareInstance().control(msg, logSession);
	}

	public Object[] FetchMessage() {
		return CCMsgSdk.shareInstance().fetchMessage().toArray();
	}

	public int ControlLiveData(String cmd) {
		return CCLiveDataSdk.control(cmd);
	}

	public String GetLiveData() {
		return CCLiveDataSdk.getData();
	}

	/**
	 * Activity lifecycle hooks pause and restart playback only when a player exists.
	 */
	public void onPause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	public void onResume() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	public static native void NativeRegisterClass();

	public static native void OnVbrsUpdate(String list, String cur);
	
	public static native void OnNotify(String notify);

	public static native void NativeOnFrameRawData(Object y_buf, int y_stride, Object u_buf, int u_stride, Object v_buf, int v_stride,
                                                  int width, int height, int type);

	static {
		// Runs at class initialization, so the library is loaded before the native callbacks above
		// are invoked.
		System.loadLibrary("Game");
	}
}
