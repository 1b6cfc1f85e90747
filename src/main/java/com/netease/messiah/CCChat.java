/*
 * Bridges the game's native code to the voice engine's mini client. The constructor keeps the
 * activity, and initialize publishes this object as the shared instance and registers the class
 * with native code. The start, close and control calls then forward to the engine. A started flag
 * is set when a start returns anything other than -1 and cleared when a close does; it gates
 * ControlMini and decides whether onDestroy closes the client. Engine results that carry text go
 * back to native code through OnGetJsonDataCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCChat {
	static public CCChat instance = null;

	private boolean isCCStarted = false;
	
	private static Activity m_activity = null;
	
	public CCChat(Activity activity)
	{
		m_activity = activity;
	}

    /**
     * Returns null until initialize has run on some object; that case is only logged.
     */
    public static CCChat getInstance()
    {
		Log.d("Messiah CCChat","getInstance");
		if( null == instance )
		{
			Log.d("Messiah CCChat","instance is null");
		}
        return instance;
    }

	public void initialize()
	{
		instance = this;
		NativeRegisterClass();
	}

	public void onDestroy()
	{
		if (isCCStarted) {
            CloseCCMini();
        }
	}

	/**
	 * A missing native library or any thrown Exception yields -1, the same value treated as engine
	 * failure, so the started flag is left unchanged.
	 */
	public int StartCCMini(boolean prePlace) {
		int ret = -1;
		try {
			ret = CCVoiceEngine.StartCCMini(m_activity.getApplicationContext(), prePlace);
			if (ret != -1 && !isCCStarted) {
				isCCStarted = true;
			}
			Log.d("StartCCMini", String.format("Result: %d", ret));
			return ret;
		} catch (UnsatisfiedLinkError e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public int CloseCCMini() {
		int ret = -1;
		try {
			ret = CCVoiceEngine.CloseCCMini();
			if (ret != -1 && isCCStarted) {
				isCCStarted = false;
			}
			Log.d("CloseCCMini", String.format("Result: %d", ret));
			return ret;
		} catch (UnsatisfiedLinkError e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public int ControlMini(String msg, int seq) {
		 
		if (!isCCStarted) {
			return -1;
		}

		int ret = -1;
		try {
			JNIRetObject jniRet = CCVoiceEngine.ControlMini(msg, seq);
			// Only non-empty result text is forwarded to native code; retVal is returned either
			// way.
			if (jniRet.result != null && jniRet.result.length() > 0) {
				OnGetJsonDataCallback(jniRet.result, jniRet.context);
			}
			ret = jniRet.retVal;
			return ret;	
		} catch (UnsatisfiedLinkError e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}

	}

	/**
	 * Drains queued results, fetching one per call and stopping at the first null object or empty
	 * text; errors end the drain silently.
	 */
	public void GetJsonData()
	{
		try {
			JNIRetObject jniRet = CCVoiceEngine.GetJsonData();
			while (jniRet != null && jniRet.result != null && jniRet.result.length() > 0) {
				OnGetJsonDataCallback(jniRet.result, jniRet.context);
				jniRet = CCVoiceEngine.GetJsonData();
			}	
		} catch (UnsatisfiedLinkError e) {

		} catch (Exception e) {

		}
	}

	public int SetAudioFormat(int type)
	{
		try {
			return CCVoiceEngine.SetAudioFormatJNI(type);	
		} catch (UnsatisfiedLinkError e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static native void OnGetJsonDataCallback(String result, int context);
	public static native void NativeRegisterClass();

	static {
		// Runs at class initialization, so the library is loaded before any native method here can
		// be called.
		System.loadLibrary("Game");
	}

}
